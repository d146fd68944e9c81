/*
 * Receives the exported poster file and publishes it to the shared pictures area under a folder
 * named after the app. It then opens the export result screen with the resulting URI and the file.
 * Errors are logged, shown as an alert and passed on, and dispose also closes the scheduled
 * loading dialog.
 */
package app.ui.export;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import androidx.annotation.NonNull;

import app.cache.CacheStore;
import app.cache.DialogManager;
import app.core.AppContext;
import app.device.util.MediaHelper;
import app.file.AppUtils;
import app.file.DeviceUtils;
import app.net.observer.DisposableObserver;
import app.util.AlertHelper;

import cn.quavatro.ui.R;

import com.fenlazo.App;
import com.fenlazo.ui.common.FragmentContainerActivity;
import com.fenlazo.ui.common.fragment.PosterExportFragment;
import com.fenlazo.ui.dialog.loading.ScheduleLoadingDialogFragment;

import java.io.File;

public class PosterExportObserver extends DisposableObserver<File> {

    @Override
    public void dispose() {
        DialogManager.getInstance().dismiss(ScheduleLoadingDialogFragment.class);
        super.dispose();
    }

    @Override
    public void onNext(@NonNull File file) {
        // This builds a relative path of the form Pictures/<app name>, so the folder follows the
        // app name string resource.
        String tempPath = Environment.DIRECTORY_PICTURES + File.separator + DeviceUtils.getAppResources().getString(R.string.app_name);
        MediaHelper helper = CacheStore.getByClass(MediaHelper.class);
        // A null URI from publish is passed on as a null string, so the result screen still opens
        // with the local file.
        Uri uri = helper.publish(AppContext.getContext(), 1, file, tempPath);
        // The current context comes from the app at delivery time, so the observer holds no
        // reference to a screen.
        Context context = App.getInstance2().getCurrentContext();
        AppUtils.startActivity(context, FragmentContainerActivity.createIntent(context, PosterExportFragment.class, PosterExportFragment.buildArguments(uri == null ? null : uri.toString(), file, null)));
    }

    @Override
    public void onError(@NonNull Throwable e) {
        e.printStackTrace();
        AlertHelper.showErrorText(null, "海报导出失败:" + e.getLocalizedMessage(), null);
        super.onError(e);
    }
}
