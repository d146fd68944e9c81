/*
 * Shows the same update prompt as a dialog fragment that cannot be cancelled. showUpdate puts the
 * UpdateDialogInfo into the arguments under "data", and onCreateView inflates the shared update
 * layout. onViewCreated reads the info back and binds it through an UpdateDialogHolder, which
 * closes the dialog via onDialogClose. onDestroyView releases the holder, so each recreated view
 * gets a new one.
 */
package cn.quavatro.core.component.update.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.BaseDialogFragment;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import cn.quavatro.core.R;

import app.update.UpdateDialogHolder;
import app.update.model.UpdateDialogInfo;

/*
* 应用升级程序，以dialog fragment显示
 */
public class UpdateDialogFragment extends BaseDialogFragment implements UpdateDialogHolder.DialogListener {

    private UpdateDialogHolder updatePresenter;

    public static void showUpdate(FragmentActivity self, UpdateDialogInfo info){
        if(self == null || info == null || info.getData() == null){
            return;
        }
        UpdateDialogFragment dialog = new UpdateDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", info);
        dialog.setArguments(bundle);
        // The class name serves as the fragment tag.
        dialog.show(self.getSupportFragmentManager(), UpdateDialogFragment.class.getName());
    }

    @Override
    public void onDialogClose() {
        // dismissAllowingStateLoss still closes the dialog after the activity has saved its state,
        // where a plain dismiss would throw.
        dismissAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CommonAppDialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lib_update_app_dialog, container);
    }

    @Override
    public void onDestroyView() {
        if(updatePresenter != null){
            updatePresenter.release();
            updatePresenter = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // These are set in onStart, once getDialog() returns a dialog with a window. Touches
        // outside and the back key no longer cancel it, and FLAG_NOT_TOUCH_MODAL lets touches
        // outside the dialog go to the window behind.
        getDialog().setCanceledOnTouchOutside(false);
        setCancelable(false);
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UpdateDialogInfo data = (UpdateDialogInfo) getArguments().getSerializable("data");
        if(data == null || data.getData() == null){
            dismissAllowingStateLoss();
            return;
        }
        updatePresenter = new UpdateDialogHolder(view, data, this);
    }
}
