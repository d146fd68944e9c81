/*
 * Turns touch events into tap and hold callbacks for a TapListener. handleTouch feeds each event
 * to a GestureDetector, which calls back into this class. A single tap up is passed straight to
 * the listener. A long press reports a press-down once, then starts a Timer. After 50 ms, and
 * every 100 ms after that, the Timer reports a press-up. It keeps doing so until handleTouch sees
 * the finger lift or the gesture cancel. The repeated calls run on the Timer's own thread, not on
 * the UI thread.
 */
package app.widget.gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class GestureHandler implements GestureDetector.OnGestureListener {
	private TapListener listener;
	private final GestureDetector detector;
	private Timer timer;

	public GestureHandler(Context ctx, TapListener listener2) {
		detector = new GestureDetector(ctx, this);
		listener = listener2;
	}

	public boolean handleTouch(MotionEvent event) {
		// The detector sees the event first, so a long press it detects has already started the
		// timer before the check below.
		detector.onTouchEvent(event);

		final int action = event.getActionMasked();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && timer != null) {
			timer.cancel();
			timer = null;
		}

		// The event is always consumed, so the view keeps receiving the rest of the gesture.
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		if (null != listener) listener.onPressChanged(null, true);
		// Cancelling any earlier timer keeps only one repeat running at a time.
		if (null != timer) {
			timer.cancel();
		}

		// repeat while the press is held
		timer = new Timer();
		timer.schedule(new RepeatTask(listener), 50, 100);
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return null != listener && listener.onSingleTap(null);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent paramMotionEvent) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,	float velocityY) {
		return false;
	}

	static public class RepeatTask extends TimerTask {
		private final WeakReference<TapListener> target;

		public RepeatTask(TapListener subject) {
			// A null listener leaves target null, and run then does nothing.
			target = subject == null ? null : new WeakReference<GestureHandler.TapListener>(subject);
		}

		@Override
		public void run() {
			// The listener is held weakly, so the task stops reporting once the listener is
			// collected, even if it is never cancelled.
			final TapListener cmp = target != null ? target.get() : null;
			if (null != cmp) {
				cmp.onPressChanged(null, false);
			}
		}
	}
	public interface TapListener {
		void onPressChanged(View view, boolean down);
		boolean onSingleTap(View view);
	}
}
