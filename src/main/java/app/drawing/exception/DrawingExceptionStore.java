/*
 * Keeps one recovery snapshot of an in-progress drawing on disk under a single key, so that an
 * editing session that ended abnormally can be offered for restore. showRestoreCheck looks for the
 * snapshot on an io thread and, back on the main thread, asks whether to continue editing.
 * Confirming launches DrawingEditerActivity in exception mode, and cancelling clears the snapshot
 * in the background. restoreDrawing loads the snapshot map on an io thread and hands it to a
 * PageCallback; on error it shows a toast and finishes the page instead. saveExceptionData both
 * writes and clears the same key.
 */
package app.drawing.exception;

import android.content.Context;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentManager;

import app.core.AppContext;
import app.device.util.StorageDirs;
import app.net.observer.WeakRefObserver;
import app.cache.api.Cache;
import app.cache.impl.DiskCache;
import app.cache.CacheStore;
import app.cache.TaskExecutor;
import app.view.contract.PageCallback;
import app.util.AlertHelper;

import com.fenlazo.R;
import com.fenlazo.ui.dialog.common.ConfirmDialogFragment;
import com.fenlazo.ui.drawing.DrawingEditerActivity;

import io.reactivex.Observable;

import io.reactivex.functions.Function;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class DrawingExceptionStore {

    public static Cache getExceptionStore() {
        return createExceptionStore();
    }

    /**
     * Each call builds a new DiskCache over the files dir "poster/exception". Every reader and
     * writer in this class goes through here, so they all share that directory and the
     * "drawing_exception_storage" key.
     */
    private static Cache createExceptionStore() {
        return new DiskCache(CacheStore.getByClass(StorageDirs.class).getFilesDir(AppContext.getContext(), "poster", "exception"));
    }

    public static void showRestoreCheck(FragmentManager fm) {
        if (fm == null) {
            return;
        }
        // The emitted string is ignored by the checker and only triggers the disk lookup off the
        // main thread. The boolean is delivered on the main thread so that the dialog can be
        // shown.
        Observable.just("check").subscribeOn(io.reactivex.schedulers.Schedulers.io()).map(new ExceptionExistsChecker()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new RestoreCheckObserver(fm));
    }

    public static void restoreDrawing(PageCallback fm) {
        if (fm == null) {
            return;
        }
        Observable.just("restore").subscribeOn(io.reactivex.schedulers.Schedulers.io()).map(new RestoreMapLoader()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new RestoreObserver(fm));
    }

    /**
     * A null map, or one without "drawing_data", deletes the snapshot instead of storing it, so
     * saveExceptionAsync(null) acts as discard. Storing replaces any earlier snapshot.
     */
    public static void saveExceptionData(HashMap map) {
        if (map == null || !map.containsKey("drawing_data")) {
            createExceptionStore().remove("drawing_exception_storage");
        } else {
            createExceptionStore().put("drawing_exception_storage", map);
        }
    }

    /**
     * Runs the write through TaskExecutor's background path so that callers on the UI thread do
     * not wait on disk I/O.
     */
    public static void saveExceptionAsync(HashMap map) {
        TaskExecutor.getInstance().runInBackground(() -> {
            saveExceptionData(map);
        });
    }

    public static class ExceptionExistsChecker implements Function<String, Boolean> {

        @Override
        public Boolean apply(@io.reactivex.annotations.NonNull String s) throws Exception {
            return getExceptionStore().contains("drawing_exception_storage");
        }
    }

    public static class RestoreCheckObserver extends WeakRefObserver<FragmentManager, Boolean> {

        public RestoreCheckObserver(FragmentManager ref) {
            super(ref);
        }

        public static class ConfirmClickListener implements DialogInterface.OnClickListener {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The clicked value is matched against the view ids R.id.submit and R.id.cancel.
                // Any other value does nothing and leaves the snapshot in place.
                if (R.id.submit == i) {
                    Context context = AppContext.getContext();
                    DrawingEditerActivity.launchIntent(context, new DrawingEditerActivity.Builder(context).setException().build());
                } else if (R.id.cancel == i) {
                    saveExceptionAsync(null);
                }
            }
        }

        @Override
        public void onRefNext(@io.reactivex.annotations.NonNull FragmentManager ref, Boolean aBoolean) {
            // False means no snapshot was found, so no dialog is shown.
            if (aBoolean) {
                // 弹窗
                new ConfirmDialogFragment().showConfirm(
                        ref, -1, R.string.string_drawing_exception_check_msg,
                        R.string.string_edit_continue, 0,
                        new ConfirmClickListener());
            }
        }

        /**
         * Errors from the existence check are dropped, and the user is simply not prompted.
         */
        @Override
        public void onRefError(@io.reactivex.annotations.NonNull FragmentManager refer, Throwable error) {
        }
    }

    public static class RestoreObserver extends WeakRefObserver<PageCallback, HashMap> {

        public RestoreObserver(PageCallback ref) {
            super(ref);
        }

        @Override
        public void onRefError(@io.reactivex.annotations.NonNull PageCallback refer, Throwable error) {
            // After a failed load the page has nothing to show, so it is closed after the toast.
            AlertHelper.showToastRes(R.string.string_drawing_exception_restore_failure_msg);
            refer.finish();
        }

        @Override
        public void onRefNext(@io.reactivex.annotations.NonNull PageCallback refer, HashMap map) {
            refer.onDataChanged(map);
        }
    }

    public static class RestoreMapLoader implements Function<String, HashMap> {


        @Override
        public HashMap apply(@io.reactivex.annotations.NonNull String s) throws Exception {
            // When nothing is stored, or the stored value is not a Map, an empty HashMap is
            // returned instead of null, so RestoreObserver still receives a map.
            Serializable serializable = getExceptionStore().getOrDefault("drawing_exception_storage", null);
            return serializable != null && serializable instanceof Map ? (HashMap) serializable : new HashMap();
        }
    }
}
