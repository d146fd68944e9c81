/*
 * A FrameLayout that redirects its own touch events to one target view. Each gesture is shifted so
 * that the down point lands on this container's center, and later moves keep their distance from
 * that point. The target is the only child, or else a descendant tagged "touch_view" when there
 * are several, or whatever `setTouchView` sets. `onSizeChanged` keeps the center current.
 */
package com.fenlazo.module.widget;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

public class TouchEventView extends FrameLayout
{

    private View touchView;
    private Point viewCenter = new Point();
    private Point touchDownPoint = new Point();


    public TouchEventView(@NonNull Context context)
    {
        super(context);
    }

    public void setTouchView(View touchView)
    {
        this.touchView = touchView;
    }

    @Override
    public void onFinishInflate()
    {
        super.onFinishInflate();
        int childCount = getChildCount();
        if (childCount == 1) {
            touchView = getChildAt(0);
        } else if (childCount > 1) {
            // `findViewWithTag` also matches this view and deeper descendants. It returns null
            // when no tag matches, which leaves normal touch handling in place.
            touchView = findViewWithTag("touch_view");
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        // The center is in this container's coordinates. The shifted event is handed to
        // `touchView` without converting to its coordinate space.
        viewCenter.x = w / 2;
        viewCenter.y = h / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (touchView == null) {
            return super.onTouchEvent(event);
        }
        // Only the down event records the anchor, so the whole gesture uses one offset. Example: a
        // down at (40,70) with center (100,50) shifts by (60,-20), and a move to (50,70) arrives
        // as (110,50).
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownPoint.x = (int) event.getX();
            touchDownPoint.y = (int) event.getY();
        }
        event.offsetLocation((viewCenter.x - touchDownPoint.x), (viewCenter.y - touchDownPoint.y));
        // The target's return value decides whether this container keeps receiving the rest of the
        // gesture.
        return touchView.dispatchTouchEvent(event);
    }

    public TouchEventView(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    public TouchEventView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }
}
