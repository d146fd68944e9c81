/*
 * Adds a loading-indicator switch to a weakly bound observer. The owner is told to hide when a
 * value or an error arrives. release clears the owner reference before the base release.
 */
package app.ui.progress;

import app.registry.WeakObserver;
import app.view.contract.VisibilityListener;



import java.lang.ref.WeakReference;

public abstract class LoadingObserver<T, V> extends WeakObserver<T, V> {
    private final WeakReference<VisibilityListener> ownerRef;

    public LoadingObserver(V bind, VisibilityListener owner) {
        super(bind);
        // A null owner stays null, which makes setLoading a no-op.
        ownerRef = owner == null ? null : new WeakReference<>(owner);
    }

    @Override
    public void release() {
        if (ownerRef != null) {
            ownerRef.clear();
        }
        super.release();
    }

    public void setLoading(boolean v) {
        VisibilityListener listener = ownerRef == null ? null : ownerRef.get();
        if (listener != null) {
            listener.onVisibilityChanged(v);
        }
    }

    @Override
    public void onError(@io.reactivex.annotations.NonNull Throwable e) {
        // The indicator is hidden before delegating, so it turns off even if the base handler
        // throws.
        setLoading(false);
        super.onError(e);
    }

    @Override
    public void onNext(@io.reactivex.annotations.NonNull T t) {
        setLoading(false);
        super.onNext(t);
    }
}
