/*
 * Asks the server for a newer app version and decides whether to show the update dialog.
 * requestUpdate sends the installed version code plus an offset. On an io thread,
 * UpdateCheckMapper passes the reply through processResult, which caches it under "update_data"
 * and drops a skipped ignorable update to flag 0. Back on the main thread, onNext chooses whether
 * to show the dialog and what to report to the callback. skipVersion writes the key that
 * processResult compares against, and getCachedUpdate reads the cached entry back.
 */
package app.update;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import cn.quavatro.core.R;
import cn.quavatro.core.bean.ResultModel;
import cn.quavatro.core.component.update.dialog.UpdateDialogActivity;
import cn.quavatro.core.component.update.dialog.UpdateDialogFragment;

import app.cache.ConfigManager;
import app.file.AppUtils;
import app.file.DeviceUtils;
import app.core.AppContext;
import app.data.api.ApiService;
import app.net.observer.DisposableObserver;
import app.network.RetrofitManager;
import app.update.model.UpdateDialogInfo;
import app.update.model.UpdateInfo;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;


public class UpdateHelper {

    public interface UpdateCallback {

        void onResult(boolean success, String message, boolean hasUpdate, UpdateInfo info);

    }

    /**
     * Not forced and with no callback, so a dialog appears only when the server's flag, after skip
     * handling, is nonzero.
     */
    public static void checkUpdate(Activity activity) {
        requestUpdate(activity, false, 0, null);
    }

    /**
     * Forced: the dialog shows even for flag 0, and processResult does not apply the
     * skipped-version check.
     */
    public static void checkUpdateWithCallback(Activity activity, UpdateCallback callback) {
        requestUpdate(activity, true, 0, callback);
    }

    /**
     * The server receives installed code plus offset; for example, version code 120 with offset 0
     * sends 120.
     */
    public static void requestUpdate(final Activity activity, final boolean force, final int offset, final UpdateCallback callback) {
        RetrofitManager.createService(ApiService.class)
                .checkUpdate(AppUtils.getVersionCode(activity.getApplicationContext(), null)+offset)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new UpdateCheckMapper(force))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<ResultModel<UpdateInfo>>() {
                    @Override
                    public void onNext(@io.reactivex.annotations.NonNull ResultModel<UpdateInfo> result) {
                        // Code 1 counts as a successful check with no update. A null reply, any
                        // other nonzero code, or code 0 without data reports the unknown-error
                        // string.
                        if (result==null || result.getCode()!=0 || result.getData()==null) {
                            if (result!=null && result.getCode() == 1) {
                                if (callback!=null)callback.onResult(true, "", false, null);
                            }else {
                                if (callback!=null)callback.onResult(false, DeviceUtils.getAppResources().getString(R.string.error_unknown), false, null);
                            }
                        }else {
                            // With force, the dialog shows even for flag 0, meaning no update or
                            // an already-skipped version.
                            if (force || result.getData().getFlag()!=0) {
                                UpdateDialogInfo info = new UpdateDialogInfo();
                                info.setTitle("是否升级到"+result.getData().getVername()+"版本？");
                                info.setDesc(""+result.getData().getDesc());
                                info.setButton("升级版本");
                                // flag 3 means the dialog cannot be closed
                                info.setClose(result.getData().getFlag() != 3);
                                // -1 makes UpdateDialogHolder fall back to its default icon.
                                info.setRes(-1);
                                info.setData(result.getData());
                                showUpdateDialog(activity, info);
                            }
                            // hasUpdate is true whenever data came back, including flag 0 when no
                            // dialog was shown.
                            if (callback!=null)callback.onResult(true, "", true, result.getData());
                        }
                    }
                    @Override
                    public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                        if (callback!=null)callback.onResult(false, DeviceUtils.getAppResources().getString(R.string.error_unknown), false, null);
                        super.onError(e);
                    }
                });
    }

    /**
     * Returns the cached update only if its version is above the installed code. A missing entry
     * leaves update null, and the resulting exception, like a failed cast, is swallowed and gives
     * null.
     */
    public static UpdateInfo getCachedUpdate() {
        try {
            UpdateInfo update = (UpdateInfo) ConfigManager.getInstance().getValueOrDefault("update_data", null);
            if (AppUtils.getVersionCode(AppContext.getContext(), null)<update.getVer()) {
                return update;
            }
        }catch (Exception ignore){}
        return null;
    }

    /**
     * Only successful replies with data are cached, and failures while caching are swallowed. The
     * same object is returned, so a changed flag is what onNext then sees.
     */
    public static ResultModel processResult(boolean force, ResultModel<UpdateInfo> result) throws Exception {
        if (result!=null&&result.getCode()==0 && result.getData()!=null) {
            try {
                ConfigManager.getInstance().put("update_data", result.getData());
                // an ignorable update (flag 1) whose version was skipped is not shown again
                if (!force && result.getData().getFlag()== 1 && ConfigManager.getInstance().getValueOrDefault("update_data_skip", 0L)>=result.getData().getVer()) {
                    result.getData().setFlag(0);
                }
            } catch (Exception ignore) {
            }
        }
        return result;
    }

    public static void showUpdateDialog(Activity activity, UpdateDialogInfo info) {
        if (activity == null || info==null || info.getData()==null) {
            return;
        }
        // FragmentActivity hosts get the dialog fragment; any other Activity launches the separate
        // dialog activity.
        if (activity instanceof FragmentActivity) {
            UpdateDialogFragment.showUpdate((FragmentActivity) activity, info);
        }else{
            UpdateDialogActivity.start(activity, info);
        }
    }

    /**
     * 跳过版本，相同版本号则不再提示
     */
    public static void skipVersion(long version) {
        // processResult compares with >=, so older versions are suppressed too.
        ConfigManager.getInstance().put("update_data_skip", version);
    }

}
