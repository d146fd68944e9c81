/*
 * Installs swipe-to-close by moving the decor view's first child into a FrameLayout placed at
 * index 0 of the decor. The layout claims a touch only once it has moved upward past the touch
 * slop. It then shifts the content up by the drag and tints its own background. On release it
 * finishes the activity with no transition if the dragged fraction or the upward speed exceeds its
 * threshold; otherwise the content animates back.
 */
package app.swipe;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.swipe.model.SwipeConfig;

/**
 * Swipe-to-close: the activity's content is wrapped in a layout that follows a drag from the
 * configured edge (BOTTOM: upwards) and finishes the activity past the distance or speed
 * threshold; otherwise the page springs back.
 */
public final class SwipeBack {

    /**
     * The content is removed before it is added to the layout, since an Android view may have only
     * one parent.
     */
    public static void attach(Activity activity, SwipeConfig config) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View content = decor.getChildAt(0);
        decor.removeView(content);
        SwipeLayout layout = new SwipeLayout(activity, config);
        layout.addView(content);
        decor.addView(layout, 0);
    }

    private static class SwipeLayout extends FrameLayout {
        private final Activity activity;
        private final SwipeConfig config;
        private final float touchSlop;
        private VelocityTracker tracker;
        private float downY;
        private boolean tracking;
        private boolean dragging;

        SwipeLayout(Context context, SwipeConfig config) {
            super(context);
            this.activity = (Activity) context;
            this.config = config;
            // A larger sensitivity gives a smaller slop, so a slop of 24 px at sensitivity 2
            // becomes 12 px. The 0.01 floor keeps zero or negative values from dividing by zero.
            this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop() / Math.max(0.01F, config.getSensitivity());
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downY = ev.getY();
                    // With edge on, only a touch inside the bottom edge strip starts a swipe.
                    tracking = !config.isEdge() || downY >= getHeight() * (1F - config.getEdgeSize());
                    dragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (tracking && downY - ev.getY() > touchSlop) {
                        dragging = true;
                    }
                    break;
            }
            // Returning true takes the gesture from the children, so onTouchEvent receives the
            // rest of it.
            return dragging;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            if (!tracking) {
                return false;
            }
            if (tracker == null) {
                tracker = VelocityTracker.obtain();
            }
            tracker.addMovement(ev);
            View content = getChildAt(0);
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    // A move below the starting point clamps to 0, so the page never moves down.
                    float offset = Math.max(0F, downY - ev.getY());
                    content.setTranslationY(-offset);
                    applyScrim(offset / getHeight());
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    tracker.computeCurrentVelocity(1000);
                    // Negated because upward motion gives a negative Y velocity;
                    // computeCurrentVelocity(1000) makes the unit pixels per second.
                    float velocity = -tracker.getYVelocity();
                    tracker.recycle();
                    tracker = null;
                    tracking = dragging = false;
                    // On a 2000 px layout with the content at -600, this gives 0.3, which is above
                    // the default 0.25, so the activity finishes.
                    float fraction = -content.getTranslationY() / getHeight();
                    if (fraction > config.getDistanceThreshold() || velocity > config.getVelocityThreshold()) {
                        activity.finish();
                        activity.overridePendingTransition(0, 0);
                    }
                    if (!activity.isFinishing()) {
                        content.animate().translationY(0F).start();
                        applyScrim(0F);
                    }
                    break;
            }
            return true;
        }

        private void applyScrim(float fraction) {
            // Linear from the start alpha to the end alpha, capped at the end alpha. With start 0
            // and end 0.6, a fraction of 0.5 gives 0.3, which becomes 76 on the 0 to 255 channel.
            float alpha = config.getScrimStartAlpha() + (config.getScrimEndAlpha() - config.getScrimStartAlpha()) * Math.min(1F, fraction);
            int color = config.getScrimColor();
            setBackgroundColor(Color.argb((int) (alpha * 255), Color.red(color), Color.green(color), Color.blue(color)));
        }
    }
}
