/*
 * Keeps the Disposable handed over on subscribe so callers can cancel the stream, and drops it
 * when the stream ends with an error or completion; onNext does nothing, so subclasses supply item
 * handling.
 */
package app.net.observer;

import androidx.annotation.NonNull;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class DisposableObserver<T> implements Observer<T> {

    private Disposable disposable;

    public void dispose() {
        if(this.disposable != null && !this.disposable.isDisposed()){
            this.disposable.dispose();
        }
        // Cleared even when already disposed, so a later dispose() does nothing.
        this.disposable = null;
    }

    @Override
    public void onSubscribe(@NonNull Disposable d) {
        this.disposable = d;
    }

    @Override
    public void onNext(@NonNull T t) {

    }

    @Override
    public void onError(@NonNull Throwable e) {
        this.dispose();
    }

    @Override
    public void onComplete() {
        this.dispose();
    }

}
