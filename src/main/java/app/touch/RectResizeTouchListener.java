/*
 * Turns drags on a resize handle into new layer bounds. On down it snapshots the layer rect,
 * aspect ratio, keep-aspect flag, the start point and the sine and cosine of the negated layer
 * rotation. Each move measures the finger offset from that start point and reports a rect derived
 * from the snapshot, so moves do not accumulate. Up sends a zero resize as an end signal.
 */
package app.touch;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * 矩形大小调整实现类
 */
public class RectResizeTouchListener implements View.OnTouchListener {

    public final LayerGestureHandler listener;
    private final PointF lastPoint = new PointF();
    private RectF rect;
    private boolean keepAspect = true;
    /**
     * Width divided by height at touch down; in keep-aspect mode the height is derived from it.
     */
    private float aspectRatio;
    /**
     * Sine and cosine of the negated rotation; they rotate the screen delta into the layer's
     * unrotated axes.
     */
    private float sin, cos;

    public RectResizeTouchListener(LayerGestureHandler listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (null == listener) return false;
        final int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                rect = listener.getLayerLocationRect();
                // The snapshot is taken only here, so ACTION_MOVE depends on a preceding
                // ACTION_DOWN.
                aspectRatio = rect.width() / rect.height();
                keepAspect = listener.isKeepAspectRatio();
                lastPoint.set(event.getRawX(), event.getRawY());
                double rad = (float) Math.toRadians(-listener.getLayerLocationRotation());
                sin = (float) Math.sin(rad);
                cos = (float) Math.cos(rad);
                listener.notifyTouchState(view, MotionEvent.ACTION_DOWN);
                break;
            case MotionEvent.ACTION_MOVE:
                if (keepAspect) {
                    float differenceX = event.getRawX() - lastPoint.x;
                    float differenceY = event.getRawY() - lastPoint.y;
                    float centerX = rect.centerX();
                    float centerY = rect.centerY();
                    // Adds the rotated x and y components, so a diagonal drag counts in both. At
                    // rotation 0, dx=12 and dy=0 give x=12, so the width grows by 10 and the
                    // height by 10/aspectRatio about the fixed center.
                    float x = (differenceX * cos - differenceY * sin + (differenceX * sin + differenceY * cos));
                    float width = rect.width() + (x / 1.2f);
                    float height = width / aspectRatio;
                    listener.notifyResize(MotionEvent.ACTION_MOVE,
                            centerX - width / 2, centerY - height / 2,
                            width, height);
                } else {
                    final float differenceX = event.getRawX() - lastPoint.x;
                    final float differenceY = event.getRawY() - lastPoint.y;
                    // Moving the center by half the delta keeps the opposite corner fixed. At
                    // rotation 0, a 100x50 rect centered at (50,25) dragged by (20,10) becomes
                    // 120x60 centered at (60,30), and its top-left stays at (0,0).
                    final float centerX = rect.centerX() + differenceX / 2;
                    final float centerY = rect.centerY() + differenceY / 2;
                    final float width = rect.width() + (differenceX * cos - differenceY * sin);
                    final float height = rect.height() + (differenceX * sin + differenceY * cos);
                    listener.notifyResize(MotionEvent.ACTION_MOVE,
                            centerX - width / 2, centerY - height / 2,
                            width, height);
                }
                listener.notifyTouchState(view, MotionEvent.ACTION_MOVE);
                break;
            case MotionEvent.ACTION_UP:
                // The zeros carry no size; they only tell the handler the resize has ended.
                listener.notifyResize(MotionEvent.ACTION_UP, 0, 0, 0, 0);
                listener.notifyTouchState(view, MotionEvent.ACTION_UP);
                break;
        }
        return true;
    }
}
