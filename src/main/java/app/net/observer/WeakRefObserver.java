/*
 * Holds the target object only weakly and passes each item and error to onRefNext or onRefError
 * with that target, skipping the call when the target is null or collected. By default the
 * reference is cleared after completion or error, so later callbacks reach no target.
 */
package app.net.observer;



import java.lang.ref.WeakReference;

public abstract class WeakRefObserver<O, T> extends DisposableObserver<T> {

    public final boolean autoClear;
    public final WeakReference<O> ref;

    public WeakRefObserver(O ref) {
        this(ref, true);
    }

    public WeakRefObserver(O ref, boolean autoClear) {
        // A null target leaves ref null, so every callback checks for null before reading it.
        this.ref  = ref == null ? null : new WeakReference<O>(ref);
        this.autoClear = autoClear;
    }

    public void clearRef() {
        if (this.ref != null) {
            this.ref.clear();
        }
    }

    @Override
    public void onComplete() {
        super.onComplete();
        if (this.autoClear) {
            this.clearRef();
        }
    }

    @Override
    public void onError(@io.reactivex.annotations.NonNull Throwable e) {
        O ref = this.ref == null ? null : this.ref.get();
        if (ref != null) {
            this.onRefError(ref, e);
        }
        // The error reaches the target before super.onError disposes the subscription.
        super.onError(e);
        if (this.autoClear) {
            this.clearRef();
        }
    }

    @Override
    public void onNext(@io.reactivex.annotations.NonNull T t) {
        O ref = this.ref == null ? null : this.ref.get();
        if (ref != null) {
            this.onRefNext(ref, t);
        }
    }

    /**
     * 订阅数据
     * @param ref 引用对象
     * @param t 订阅的数据对象
     */
    public abstract void onRefNext(@io.reactivex.annotations.NonNull O ref, T t);

    /**
     * 订阅错误信息
     * @param ref 引用对象
     * @param e 错误描述
     */
    public abstract void onRefError(@io.reactivex.annotations.NonNull O ref, Throwable e);

}
