/*
 * CountDownTimer that relays ticks and the finish to a weakly held AdListener, tagged with one ad
 * id. Once the listener has been collected, the next tick cancels the timer, so onFinish2 is not
 * delivered.
 */
package app.ad;

import android.os.CountDownTimer;

import java.lang.ref.WeakReference;

public class TimeoutTimer extends CountDownTimer {

    private final int adId;
    private final WeakReference<AdListener> listenerRef;

    public TimeoutTimer(int id, AdListener listener, long totalTime, long intervalTime) {
        super(totalTime, intervalTime);
        this.adId = id;
        // A null listener leaves listenerRef null, so the first tick cancels the timer.
        this.listenerRef = listener == null?null:new WeakReference<>(listener);
    }

    @Override
    public void onFinish() {

        AdListener listener = listenerRef == null?null:listenerRef.get();
        if (null != listener) {
            listener.onFinish2(adId);
        }

    }

    @Override
    public void onTick(long l) {

        AdListener listener = listenerRef == null?null:listenerRef.get();
        if (null != listener) {
            listener.onTick(adId,l);
        } else {
            cancel();
        }

    }
}
