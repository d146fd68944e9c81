/*
 * Turns downward touch moves on a content view into pull offsets for a listener, but only while
 * the scroll target cannot scroll further toward its top. onInterceptTouch records the start point
 * and claims the gesture once the finger passes the touch slop. onTouchEvent then reports offsets
 * through onPull and the final one through onRelease. An offset is finger travel times dragRatio,
 * measured from a start point shifted so that an already visible offset continues without a jump.
 */
package app.widget.pull;

import android.content.Context;
import android.graphics.PointF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.core.view.ViewCompat;
import androidx.core.widget.ListViewCompat;

/**
 * 定制通用触摸事件处理
 */
public class PullTouchHelper {

    private final int touchSlop;
    private final PullListener listener;

    private boolean enabled = true;
    /**
     * Multiplier from finger travel to reported offset; at 0.66, 100 px of travel reports 66 px.
     */
    private float dragRatio = 0.66f;
    /**
     * 触摸点
     */
    private final PointF downPoint = new PointF();
    private final PointF lastPoint = new PointF();
    private boolean dragging;

    public interface PullListener {

        void onPull(float x, float y);

        void onRelease(float x, float y);
    }

    public PullTouchHelper(Context context, PullListener listener) {
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.listener = listener;
    }

    /**
     * Direction -1 asks whether the target can still scroll toward its top; a null target counts
     * as not scrollable, so the pull is allowed.
     */
    private boolean canHandle(View contentView, View scrollTarget, MotionEvent event) {
        return this.listener != null
                && contentView.isEnabled()
                && enabled && !canScroll(scrollTarget, -1);
    }

    private void checkDrag(float y, float curOffsetY) {
        if (dragging) {
            return;
        }
        // Rebasing makes (y - downPoint.y) * dragRatio equal the current offset. With offset 0, a
        // press at 100 and a move to 110 past a slop of 8, downPoint becomes 110 and the first
        // pull reported is 0 instead of 6.6.
        if (y - downPoint.y > touchSlop && !dragging) {
            // 拖拽起始数据重定义，起始点为用户意图下拉
            downPoint.y = y - (curOffsetY / dragRatio);
            dragging = true;
        }
    }

    public boolean canScroll(View target, int direction) {
        if (target == null) {
            return false;
        }
        if (target instanceof ListView) {
            return ListViewCompat.canScrollList((ListView) target, direction);
        }
        return target.canScrollVertically(direction);
    }

    public float getDragRatio() {
        return this.dragRatio;
    }

    public void resetDragging() {
        dragging = false;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean onInterceptTouch(View contentView, View scrollTarget, MotionEvent event, float currentOffsetY) {
        if (!canHandle(contentView, scrollTarget, event)) {
            return false;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                // Subtracting offset / ratio places the virtual start above the finger: with a 66
                // px offset and a ratio of 0.66, downPoint.y is 100 px above the press.
                downPoint.set(event.getX(), event.getY() - (currentOffsetY / dragRatio));
                lastPoint.set(event.getX(), event.getY());
                break;

            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            case MotionEvent.ACTION_UP:
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                checkDrag(event.getY(), currentOffsetY);
                // 拖拽成立，监听交给外层，自身拦截了所有事件
                break;

            default:
                break;
        }

        return dragging;
    }

    public boolean onTouchEvent(View contentView, View scrollTarget, MotionEvent event, float currentOffsetY) {
        if (!canHandle(contentView, scrollTarget, event)) {
            return false;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // downPoint is not reset here; it keeps the value set by onInterceptTouch.
                dragging = false;
                lastPoint.set(event.getX(), event.getY());
                break;

            case MotionEvent.ACTION_CANCEL:
                // Cancel returns without clearing dragging or calling onRelease; the next down
                // seen by onInterceptTouch clears it.
                return false;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    // 拖拽待提交
                    listener.onRelease(event.getX(), (event.getY() - downPoint.y) * dragRatio);
                }
                return false;

            case MotionEvent.ACTION_MOVE:
                // 拖拽起始
                float fingerPressedY = event.getY();
                checkDrag(fingerPressedY, currentOffsetY);

                // With a ratio of 0.66 and downPoint.y at 100, a finger at 250 gives an offset of
                // 99.
                float y = (fingerPressedY - downPoint.y) * dragRatio;
                if (dragging) {
                    if (y >= 0) {
                        // Once a pull is under way, ancestors are asked to stop intercepting so
                        // they cannot take over the gesture.
                        contentView.getParent().requestDisallowInterceptTouchEvent(true);
                        // 回调下拉偏移
                        listener.onPull(event.getX(), y);
                    } else {
                        // 滑动到手指的按下位置了，禁止拖拽手势
                        dragging = false;
                        listener.onPull(event.getX(), 0);
                        return false;
                    }
                }
                break;
            default:
                break;
        }

        return true;
    }

    public boolean requestParentDisallow(View contentView, View scrollTarget, boolean disallowIntercept, boolean forceDisallow) {
        // 滚动目标不支持嵌套滑动时，直接通知父布局
        boolean disallow = ((Build.VERSION.SDK_INT < 21
                && scrollTarget instanceof AbsListView)
                || (scrollTarget != null && !ViewCompat.isNestedScrollingEnabled(scrollTarget)))
                && !forceDisallow;
        // The parent is told only when forceDisallow is false and the target is either an
        // AbsListView below API 21 or has nested scrolling off; the result is true either way.
        if (disallow) {
            final ViewParent parent = contentView.getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(disallowIntercept);
            }
            return true;
        }
        return true;
    }

    /**
     * 设置拖动比例，取值限制在 0.1 ~ 1 之间
     *
     * @param dragRatio float
     */
    public void setDragRatio(float dragRatio) {
        // For example, 1.5 becomes 1 and 0.05 becomes 0.1.
        this.dragRatio = Math.max(Math.min(1, dragRatio), 0.1f);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
