/*
 * Hands an exported image file to a listener as a "share" item event. The listener is held only
 * weakly, so a screen that goes away is neither kept alive nor called. dispose closes the loading
 * dialog and drops the reference, and errors show an alert and are passed on.
 */
package app.ui.export;

import androidx.annotation.NonNull;

import app.cache.DialogManager;
import app.net.observer.DisposableObserver;
import app.share.content.ImageContent;
import app.ui.listener.ItemEventListener;
import app.util.AlertHelper;

import com.fenlazo.ui.dialog.loading.ScheduleLoadingDialogFragment;

import java.io.File;
import java.lang.ref.WeakReference;

public class ShareExportObserver extends DisposableObserver<File> {
    private final WeakReference<ItemEventListener> viewRef;

    public ShareExportObserver(ItemEventListener view) {
        viewRef = new WeakReference<>(view);
    }

    @Override
    public void dispose() {
        DialogManager.getInstance().dismiss(ScheduleLoadingDialogFragment.class);
        viewRef.clear();
        super.dispose();
    }

    @Override
    public void onNext(@NonNull File file) {
        // If the listener was collected, or dispose already cleared the reference, the file is not
        // shared.
        ItemEventListener view = viewRef.get();
        if (view != null) {
            view.onItemEvent(null, "share", new ImageContent(file.getAbsolutePath(), null));
        }
    }

    @Override
    public void onError(@NonNull Throwable e) {
        AlertHelper.showErrorText(null, "海报导出失败:" + e.getLocalizedMessage(), null);
        super.onError(e);
    }
}
