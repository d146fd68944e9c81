/*
 * Relays a poster load result to a Listener that WeakRefObserver holds weakly. Each result goes to
 * the listener together with the two flags given at construction. Disposing also closes the
 * schedule loading dialog.
 */
package app.drawing.dialog;

import com.fenlazo.module.bean.PosterSource;
import com.fenlazo.ui.dialog.loading.ScheduleLoadingDialogFragment;

import app.cache.DialogManager;
import app.net.observer.WeakRefObserver;



public class PosterLoadCallback extends WeakRefObserver<PosterLoadCallback.Listener, PosterSource> {

    public interface Listener {
        void onPosterLoaded(boolean remote, boolean animated, PosterSource poster);

        void onPosterFailed(boolean remote, boolean animated, String message);
    }

    private final boolean cacheEnabled;
    private final boolean forceRefresh;

    public PosterLoadCallback(PosterLoadCallback.Listener callback, boolean forceRefresh, boolean cacheEnabled) {
        super(callback);
        this.cacheEnabled = cacheEnabled;
        this.forceRefresh = forceRefresh;
    }

    /**
     * The loading dialog is dismissed before the base dispose runs.
     */
    @Override
    public void dispose() {
        DialogManager.getInstance().dismiss(ScheduleLoadingDialogFragment.class);
        super.dispose();
    }

    @Override
    public void onRefError(@io.reactivex.annotations.NonNull PosterLoadCallback.Listener object, Throwable e) {
        // The flags go out in the same order as in onRefNext: forceRefresh first, then
        // cacheEnabled. getLocalizedMessage may return null.
        object.onPosterFailed(forceRefresh, cacheEnabled, e.getLocalizedMessage());
    }

    @Override
    public void onRefNext(@io.reactivex.annotations.NonNull PosterLoadCallback.Listener object, PosterSource o) {
        object.onPosterLoaded(forceRefresh, cacheEnabled, o);
    }
}
