/*
 * Turns drags on a rotate handle into a layer rotation angle. On down it stores the layer center
 * and the offset between the layer rotation and the finger's angle around that center. Each move
 * reports the offset plus the current finger angle, snapped near multiples of 30 or 45 degrees. Up
 * reports the handler's current rotation unchanged.
 */
package app.touch;

import android.view.MotionEvent;
import android.view.View;

/**
 * 旋转框控制点手势实现类
 */
public class RotateTouchListener implements View.OnTouchListener {

    public final LayerGestureHandler listener;
    private float[] center;
    /**
     * Layer rotation minus finger angle at touch down, so the layer turns only by how far the
     * finger turns, not to the finger's absolute angle.
     */
    private float startAngle;

    public RotateTouchListener(LayerGestureHandler listener) {
        this.listener = listener;
    }

    /**
     * 角度吸附处理
     */
    private static float snapAngle(float angle) {
        // Maps any angle into [0, 360), e.g. -30 becomes 330.
        float raw = ((angle % 360) + 360) % 360;
        float snapThreshold = 2.6f;
        float shifted;
        // The shift by the threshold, combined with the check below, snaps angles within
        // [snap-2.6, snap+2.6). At raw 0 the shift is negative, giving remainder -2.6, and the
        // result is 0.
        if (raw > 0) {
            shifted = raw + snapThreshold;
        } else {
            shifted = raw - snapThreshold;
        }
        float[] snapAngles = {30f, 45f};
        // 30 is tried first. Example: 88 shifts to 90.6, and 90.6 % 30 = 0.6 gives 90. 44 shifts
        // to 46.6, fails for 30, and 1.6 for 45 gives 45. 50 fails both and stays 50.
        for (float snap : snapAngles) {
            float remainder = shifted % snap;
            if (Math.abs(remainder) < snapThreshold * 2) {
                return shifted - remainder;
            }
        }
        return raw;
    }

    /**
     * 根据向量在坐标轴的值得到角度
     */
    private float angleOf(float x, float y) {
        // atan2 gives degrees in (-180, 180] measured from the positive x axis, with screen y
        // pointing down.
        return (float) Math.toDegrees(Math.atan2(y, x));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (null == listener) return false;
        final int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                center = listener.getLayerLocationCenter();
                final float point = angleOf(event.getRawX() - center[0], event.getRawY() - center[1]);
                startAngle = listener.getLayerLocationRotation() - point;
                listener.notifyRotation(MotionEvent.ACTION_DOWN, listener.getLayerLocationRotation());
                listener.notifyTouchState(v, MotionEvent.ACTION_DOWN);
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                // Uses the center stored at down, so the pivot does not follow the layer during
                // the gesture.
                final float point = angleOf(event.getRawX() - center[0], event.getRawY() - center[1]);
                listener.notifyRotation(MotionEvent.ACTION_MOVE, snapAngle(startAngle + point));
                listener.notifyTouchState(v, MotionEvent.ACTION_MOVE);
            }
            break;
            case MotionEvent.ACTION_UP: {
                listener.notifyTouchState(v, MotionEvent.ACTION_UP);
                listener.notifyRotation(MotionEvent.ACTION_UP, listener.getLayerLocationRotation());
            }
            break;
        }
        return true;
    }
}
