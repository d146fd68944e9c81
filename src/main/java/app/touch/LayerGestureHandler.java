/*
 * Callback contract shared by the resize, rotate and scroll touch listeners. A listener reads the
 * layer's current center, rect, rotation and aspect flag when a touch starts, then pushes
 * rotation, resize, scroll and touch-state updates back through this interface.
 */
package app.touch;

import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * 自定义手势回调接口
 */
public interface LayerGestureHandler {

    /**
     * Called by every listener for each down, move and up it handles, after or around its specific
     * callback.
     */
    void notifyTouchState(View view, int action);

    // 拖动时的角度、大小表示
    void notifyRotation(int action, float rotation);

    /**
     * On ACTION_UP the resize listener sends all zeros, so implementations must treat that call as
     * an end signal rather than a size.
     */
    void notifyResize(int action, float x, float y, float width, float height);

    // 图层当前的中心点、范围及旋转角度
    float[] getLayerLocationCenter();

    RectF getLayerLocationRect();

    float getLayerLocationRotation();

    // 调整大小时是否保持宽高比
    boolean isKeepAspectRatio();

    // 手势回调
    boolean onDown(MotionEvent e);

    boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);
}
