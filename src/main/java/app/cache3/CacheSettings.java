/*
 * Runs the maintenance actions of a settings screen: the version check, the feedback screens, a
 * rate-the-app dialog, showing the cache size and clearing the cache. Two flags stop a second
 * version check or cache clear from starting while one is still pending, and the callback or
 * observer that receives the result resets them. Cache sizing and clearing run as RxJava tasks on
 * the io scheduler, and their results come back on the main thread to WeakRefObserver subclasses.
 * Those subclasses are handed either the TextView or this object.
 */
package app.cache3;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentManager;

import com.fenlazo.App;
import com.fenlazo.R;
import com.fenlazo.ui.dialog.common.ConfirmDialogFragment;
import com.fenlazo.ui.feedback.FeedbackActivity;

import app.core.AppContext;
import app.cache.CacheStore;
import app.device.util.StorageDirs;
import app.update.UpdateHelper;
import app.update.model.UpdateInfo;
import app.net.observer.WeakRefObserver;
import app.file.AppUtils;
import app.util.AlertHelper;
import app.cache.files.FileUtils;
import app.ui.listener.BaseHandler;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;

import io.reactivex.Observable;
import io.reactivex.functions.Function;


import java.lang.ref.WeakReference;

public class CacheSettings extends BaseHandler {

    /**
     * Set by checkVersion and cleared by VersionCheckCallback.onResult; CacheClearObserver also
     * clears it.
     */
    private boolean isVersionChecking = false;
    /**
     * Set by clearCache and cleared only by CacheClearObserver, so while it is set any further
     * clearCache calls return at once.
     */
    private boolean isCacheClearing = false;

    /**
     * While a check is pending, this returns without showing anything; otherwise it shows the
     * loading message and hands the callback a reference to this object, so the callback can reset
     * the flag.
     */
    public void checkVersion(final Activity context){
        if(isVersionChecking){
            return;
        }
        isVersionChecking = true;
        AlertHelper.showLoadingRes(null, R.string.string_msg_version_check_loading,0);
        UpdateHelper.requestUpdate(context,true,0,new VersionCheckCallback(this));
    }

    public void openFeedback(Context context){
        FeedbackActivity.start(context,true);
    }

    public void openFeedbackWithoutFlag(Context context){
        FeedbackActivity.start(context,false);
    }

    /**
     * The dialog has no title resource (0); the evaluate hint is its message and submit and cancel
     * are its buttons, and EvaluateDialogClickListener handles the click.
     */
    public void showEvaluateDialog(FragmentManager manager){
        new ConfirmDialogFragment().showConfirm(manager,
                0,R.string.string_evaluate_hint_text,
                R.string.string_evaluate_submit,
                R.string.string_evaluate_cancel,
                new EvaluateDialogClickListener()
        );
    }

    /**
     * A null observer is replaced by a default one that has a success message and 0 as its error
     * message, so a false result in onRefNext then shows nothing.
     */
    public void clearCache(CacheClearObserver observer){
        if(isCacheClearing){
            return;
        }
        isCacheClearing = true;

        if(observer == null){
            observer = new CacheClearObserver(
                    this,
                    R.string.string_msg_cache_clearing_completed,
                    0
            );
        }
        AlertHelper.showLoadingRes(null, R.string.string_msg_cache_clearing_loading,0);
        // The 1500 reaches CacheClearTask as a delay in milliseconds, so the loading message stays
        // up for about 1.5 s after the deletion work ends.
        Observable.just(1500)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(new CacheClearTask())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * A null view is ignored; the emitted false is not read by CacheSizeTask and only starts the
     * chain.
     */
    public void showCacheSize(TextView view){
        if(view == null){
            return;
        }
        Observable.just(false)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(new CacheSizeTask())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new CacheSizeView(view));
    }

    /**
     * Formats the byte total from CacheSizeTask and makes the view visible; errors are ignored, so
     * the view keeps its previous text.
     */
    public static class CacheSizeView extends WeakRefObserver<TextView, Long> {

        public CacheSizeView(TextView src) {
            super(src);
        }

        @Override
        public void onRefError(@io.reactivex.annotations.NonNull TextView srcMustNotNull, Throwable e) {

        }

        @Override
        public void onRefNext(@io.reactivex.annotations.NonNull TextView srcMustNotNull, Long total) {
            srcMustNotNull.setVisibility(View.VISIBLE);
            // A total of zero or less shows "0.00B" without going through the unit thresholds.
            if(total <= 0){
                srcMustNotNull.setText("0.00B");
                return;
            }
            // Division happens in float, and the shown value is rounded to two decimals: 1536
            // bytes shows "1.5KB".
            float k = total/1024f;
            float m = total/1024f/1024f;
            // Below 1024 bytes the raw count is shown, e.g. 512 shows "512B"; from 1 KiB up to 1
            // MiB kilobytes are shown; from 1 MiB on megabytes are shown, e.g. 3145728 gives m =
            // 3.0 and shows "3.0MB".
            if(k<1){
                srcMustNotNull.setText(total+"B");
            }else if(k >= 1 && m < 1){
                srcMustNotNull.setText(Math.round(k * 100) / 100f + "KB");
            }else if(m >= 1){
                srcMustNotNull.setText(Math.round(m * 100) / 100f + "MB");
            }
        }
    }

    /**
     * Ignores its input and sums the sizes of every cache this screen can clear; it runs on a
     * background thread because it walks directories.
     */
    public static class CacheSizeTask implements Function<Object,Long> {

        @Override
        public Long apply(@io.reactivex.annotations.NonNull Object object) throws Exception {
            FileUtils fufu = new FileUtils();
            Context context = AppContext.getContext();

            // Starts from the size of Fresco's main disk cache, then adds the internal cache dir, the
            // external cache dir and the page cache.
            long cacheSize = Fresco.getImagePipelineFactory().getMainFileCache().getSize();

            cacheSize = cacheSize + fufu.getFilesSize(context.getCacheDir());
            // External storage counts only when it is mounted and either the API level is 19 or
            // higher or StorageDirs reports it writable; CacheClearTask uses the same condition,
            // so the size shown matches what gets deleted.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                    && (Build.VERSION.SDK_INT >= 19 || CacheStore.getByClass(StorageDirs.class).canWriteExternalStorage(context))) {
                cacheSize = cacheSize + fufu.getFilesSize(context.getExternalCacheDir());
            }
            // Adds whatever size the application's page cache reports.
            cacheSize = cacheSize + App.getInstance2().getPageCache().size();
            return cacheSize;
        }
    }

    /**
     * The Integer input is a delay in milliseconds, applied after clearing.
     */
    public static class CacheClearTask implements Function<Integer,Boolean> {

        @Override
        public Boolean apply(@io.reactivex.annotations.NonNull Integer integer) throws Exception {
            FileUtils fufu = new FileUtils();
            Context context = AppContext.getContext();

            // 清除系统缓存
            try{
                // Exceptions from the image pipeline are swallowed, so the file deletion below
                // still runs when the disk caches can't be cleared.
                ImagePipeline sh = Fresco.getImagePipeline();
                if(sh != null){
                    sh.clearDiskCaches();
                }
            }catch (Exception e){
                // 无操作
            }

            //清除内部存储器缓存
            fufu.deleteFiles(context.getCacheDir());
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                    && (Build.VERSION.SDK_INT >= 19 || CacheStore.getByClass(StorageDirs.class).canWriteExternalStorage(context))) {
                fufu.deleteFiles(context.getExternalCacheDir());
            }
            App.getInstance2().refreshCache();
            // The delay applies only above 100 ms: 1500 sleeps 1.5 s, while 50 returns at once; it
            // runs on the io thread, so the UI isn't blocked.
            if(integer > 100){
                Thread.sleep(integer);
            }
            // Returns true whenever no exception escapes; an exception thrown here goes to the
            // observer's onRefError instead.
            return true;
        }
    }

    /**
     * An error message id of 0 means that no error text is shown.
     */
    public static class CacheClearObserver extends WeakRefObserver<CacheSettings,Boolean> {

        private final int ResIdAfterSuccess;
        private final int ResIdAfterError;

        public CacheClearObserver(final CacheSettings srcRef, @StringRes int resIdAfterSuccess, @StringRes int resIdAfterError){
            super(srcRef);
            this.ResIdAfterSuccess = resIdAfterSuccess;
            this.ResIdAfterError = resIdAfterError;
        }


        @Override
        public void onRefError(@io.reactivex.annotations.NonNull CacheSettings settings, Throwable e) {
            if(ResIdAfterError != 0){
                AlertHelper.showErrorRes(null,ResIdAfterError,0);
            }else {
                AlertHelper.showSuccessRes(null,ResIdAfterSuccess,0);
            }
            // Both flags are reset on the error path as well, so a later clear or version check
            // can start.
            settings.isVersionChecking = false;
            settings.isCacheClearing = false;
        }

        @Override
        public void onRefNext(@io.reactivex.annotations.NonNull CacheSettings settings, Boolean result) {
            // A true result shows the success message; a false one shows the error message only
            // when its id is nonzero.
            if(result){
                AlertHelper.showSuccessRes(null,ResIdAfterSuccess,0);
            }else if(ResIdAfterError != 0){
                AlertHelper.showErrorRes(null,ResIdAfterError,0);
            }
            settings.isVersionChecking = false;
            settings.isCacheClearing = false;
        }
    }

    /**
     * Uses the dialog's own context when it gets a Dialog, and the application context otherwise;
     * which is compared with the submit and cancel view ids, not with the DialogInterface button
     * constants.
     */
    public static class EvaluateDialogClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Context context;
            if(dialog == null || !(dialog instanceof Dialog)){
                context = AppContext.getContext();
            }else{
                context = ((Dialog)dialog).getContext();
            }
            if(which == R.id.submit){
                AppUtils.openMarket(context,null);
            }else if(which == R.id.cancel){
                FeedbackActivity.start(context,true);
            }
        }
    }

    /**
     * Holds the settings through a WeakReference, so a pending update request doesn't keep the
     * settings object reachable.
     */
    public static class VersionCheckCallback implements UpdateHelper.UpdateCallback{
        public final WeakReference<CacheSettings> settingsRef;
        public VersionCheckCallback(CacheSettings settings){
            settingsRef = new WeakReference<>(settings);
        }

        @Override
        public void onResult(boolean success, String msg, boolean latest, UpdateInfo info) {
            final CacheSettings settings = settingsRef.get();
            // The settings may already have been collected; the message is still shown in that
            // case.
            if(settings != null){
                settings.isVersionChecking = false;
            }
            if(success){
                if(!latest){
                    AlertHelper.showSuccessRes(null,R.string.string_msg_current_version_is_latest,0);
                }
            }else{
                // On failure, the text from UpdateHelper is shown as it is.
                AlertHelper.showErrorText(null,msg,null);
            }
            // Clearing the reference after the first result means that later calls can't reach the
            // settings object.
            settingsRef.clear();
        }
    }


}
