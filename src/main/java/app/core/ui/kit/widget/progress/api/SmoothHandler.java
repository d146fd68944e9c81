/*
 * smoothTo splits the distance from the current percent into equal steps and posts message 0. Each
 * handled message moves the target one step and posts again after STEP_MS, until the target lands
 * on the aim. The target is held weakly, so a collected target ends the run quietly.
 */
package app.core.ui.kit.widget.progress.api;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

import app.widget.progress.api.Percentable;

/**
 * Moves a Percentable to a target percent in small steps on the main looper. A percent set from
 * outside while it runs stops the movement.
 */
public class SmoothHandler extends Handler {
    private static final long STEP_MS = 16;
    private static final long DEFAULT_DURATION = 300;

    private final WeakReference<Percentable> targetRef;
    private float aim;
    private float step;
    /**
     * True only while handleMessage is inside target.setPercent, so a setImmediate call that
     * arrives during that step is ignored instead of cancelling the run.
     */
    private boolean stepping;

    public SmoothHandler(WeakReference<Percentable> targetRef) {
        super(Looper.getMainLooper());
        this.targetRef = targetRef;
    }

    public void setImmediate(float percent) {
        if (stepping) return;
        removeMessages(0);
        aim = percent;
    }

    public void smoothTo(float percent) {
        smoothTo(percent, DEFAULT_DURATION);
    }

    public void smoothTo(float percent, long duration) {
        Percentable target = targetRef.get();
        if (target == null) return;
        removeMessages(0);
        aim = Math.max(0.0f, Math.min(1.0f, percent));
        // With the default 300 ms there are 300 / 16 = 18 steps, so going from 0.1 to 1.0 each
        // step is 0.05. A duration under 16 ms still gives one step.
        step = (aim - target.getPercent()) / Math.max(1, duration / STEP_MS);
        sendEmptyMessage(0);
    }

    @Override
    public void handleMessage(Message msg) {
        Percentable target = targetRef.get();
        if (target == null) return;
        float now = target.getPercent();
        // Clamping to aim in the step's direction keeps the last step from overshooting, so next
        // equals aim exactly and the posting stops.
        float next = step >= 0 ? Math.min(aim, now + step) : Math.max(aim, now + step);
        stepping = true;
        target.setPercent(next);
        stepping = false;
        if (next != aim) sendEmptyMessageDelayed(0, STEP_MS);
    }
}
