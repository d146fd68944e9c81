/*
 * Adapts raw touch events into the handler's onDown and onScroll callbacks. A copy of the down
 * event is kept for the whole gesture and passed as the first event to every onScroll. The copy is
 * recycled when a new gesture starts or the gesture ends.
 */
package app.touch;

import android.view.MotionEvent;
import android.view.View;

/**
 * 包装自定义Scroll手势操作监听器
 */
public class ScrollTouchListener implements View.OnTouchListener {

    public final LayerGestureHandler listener;
    /**
     * Own copy of the down event; the system reuses the event object it passes to onTouch, so the
     * original cannot be kept.
     */
    private MotionEvent lastEvent;

    public ScrollTouchListener(LayerGestureHandler listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (null == listener) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // Releases a copy left over from a gesture that never reached ACTION_UP.
                if (lastEvent != null) lastEvent.recycle();
                lastEvent = MotionEvent.obtain(event);
                listener.onDown(event);
                listener.notifyTouchState(v, MotionEvent.ACTION_DOWN);
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                // Distances are always 0, so the handler must compute the movement from the down
                // event and the current event.
                listener.onScroll(lastEvent, event, 0, 0);
                listener.notifyTouchState(v, MotionEvent.ACTION_MOVE);
            }
            break;
            case MotionEvent.ACTION_UP: {
                if (lastEvent != null) lastEvent.recycle();
                lastEvent = null;
                listener.notifyTouchState(v, MotionEvent.ACTION_UP);
            }
            break;
        }
        return true;
    }
}
