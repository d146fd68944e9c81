/*
 * Shows the app update prompt as a full activity. start() packs an UpdateDialogInfo into the
 * intent under "data", and onCreate reads it back and hands it to an UpdateDialogHolder, which
 * drives the layout. The holder's onDialogClose callback is how the screen closes, since the back
 * key is ignored.
 */
package cn.quavatro.core.component.update.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import cn.quavatro.core.R;

import app.update.UpdateDialogHolder;
import app.update.model.UpdateDialogInfo;

/*
* 应用升级程序，以activity显示
 */
public class UpdateDialogActivity extends FragmentActivity implements UpdateDialogHolder.DialogListener {

    private UpdateDialogHolder updatePresenter;

    public static void start(Context self, UpdateDialogInfo info){
        // Nothing is launched when the context, the info or its data is missing, the same check
        // onCreate repeats.
        if(self == null || info == null || info.getData() == null){
            return;
        }
        Intent intent = new Intent(self, UpdateDialogActivity.class);
        intent.putExtra("data", info);
        // 如果是以非activity的方式启动，需要额外增加标识
        if(!(self instanceof Activity)){
            // A context that is not an activity has no task to start into, so Android requires
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        self.startActivity(intent);
    }

    @Override
    public void onDialogClose() {
        finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_update_app_dialog);
        UpdateDialogInfo data = (UpdateDialogInfo) getIntent().getSerializableExtra("data");
        if(data == null || data.getData() == null){
            onBackPressed();
            return;
        }
        updatePresenter = new UpdateDialogHolder(this, data, this);
    }

    @Override
    public void onBackPressed() {
        // 屏蔽返回键
    }

    @Override
    public void onDestroy() {
        if(updatePresenter != null) {
            updatePresenter.release();
            updatePresenter = null;
        }
        super.onDestroy();
    }
}
