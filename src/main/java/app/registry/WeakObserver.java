/*
 * Observer that reaches its target only through a weak reference, so a pending subscription does
 * not keep the target alive. onSubscribe stores the Disposable. onNext forwards the value to
 * onValue only while the target still exists. Each next, complete or error signal then forgets the
 * Disposable. release disposes any live subscription and clears the reference.
 */
package app.registry;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;

public abstract class WeakObserver<T, L> implements Observer<T> {

    public WeakReference<L> target;
    public Disposable disposable;

    public WeakObserver(L target) {
        this.target = new WeakReference<>(target);
    }

    public void release() {
        disposeSubscription();
        if (target != null) {
            target.clear();
        }
    }

    public Disposable getDisposable() {
        return disposable;
    }

    public L getTarget() {
        return target == null ? null : target.get();
    }

    public boolean isDisposed() {
        return disposable != null && disposable.isDisposed();
    }

    public void disposeSubscription() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        disposable = null;
    }

    @Override
    public void onComplete() {
        disposable = null;
    }

    @Override
    public void onError(@NonNull Throwable e) {
        disposable = null;
    }

    @Override
    public void onNext(@NonNull T t) {
        L target = this.target.get();
        if (target != null) {
            onValue(target, t);
        }
        // After the first value the Disposable is dropped without being disposed, so isDisposed
        // then reports false.
        disposable = null;
    }

    @Override
    public void onSubscribe(@NonNull Disposable d) {
        disposable = d;
    }

    public abstract void onValue(@NonNull L target, T value);

}
