/*
 * Wraps Android's CountDownTimer and forwards ticks and the finish to a listener held only weakly.
 * A tick that finds the listener collected cancels the timer, and onFinish releases the timer
 * after notifying whether or not the listener is still there.
 */
package app.timer;

import android.os.CountDownTimer;

import java.lang.ref.WeakReference;

public class SplashCountDownTimer extends CountDownTimer {

    public final WeakReference<TickListener> listenerRef;

    public SplashCountDownTimer(long millisInFuture, long countDownInterval, TickListener listener) {
        super(millisInFuture, countDownInterval);
        listenerRef = listener == null ? null : new WeakReference<TickListener>(listener);
    }

    public void release(){
        this.cancel();
        if(listenerRef != null){
            listenerRef.clear();
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        TickListener listener = listenerRef == null ? null : listenerRef.get();
        if(listener != null){
            // onTick2 receives the milliseconds remaining, not a count of ticks.
            listener.onTick2(millisUntilFinished);
        }else{
            this.release();
        }
    }

    @Override
    public void onFinish() {
        TickListener listener = listenerRef == null ? null : listenerRef.get();
        if(listener != null){
            listener.onFinish();
        }
        this.release();
    }

    public interface TickListener {

        void onTick2(long time);

        void onFinish();
    }

}
