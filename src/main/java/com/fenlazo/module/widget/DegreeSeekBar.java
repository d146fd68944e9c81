/*
 * Draws a ruler with one tick per whole degree between minDegrees and maxDegrees, centred on the
 * current value, and turns sideways drags into degree steps. onTouchEvent collects finger movement
 * in dragRest and turns each whole tickSpacing into one step. It passes the steps to
 * setCurrentDegrees, which clamps the value to the range and requests a redraw. The listener hears
 * only changes that actually move the value, and onDraw reads the same fields to place the ticks
 * and the label.
 */
package com.fenlazo.module.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal degree ruler: dragging it sideways turns the value, one degree per tick, and
 * reports each change to the ScrollingListener.
 */
public class DegreeSeekBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The drag distance per degree and the gap between neighbouring ticks, 8 dp in pixels.
     */
    private final float tickSpacing;
    private int minDegrees = -45;
    private int maxDegrees = 45;
    private int currentDegrees;
    private float lastX;
    /**
     * Drag distance not yet turned into a whole step. It carries over between move events, so slow
     * drags still add up.
     */
    private float dragRest;
    private ScrollingListener scrollingListener;

    public interface ScrollingListener {
        void onDegreeChanged(int currentDegrees);
    }

    public DegreeSeekBar(Context context) {
        this(context, null);
    }

    public DegreeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        tickSpacing = 8 * density;
        paint.setStrokeWidth(density);
        paint.setTextSize(12 * density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setDegreeRange(int min, int max) {
        minDegrees = min;
        maxDegrees = max;
        // Clamps the current value into the new range. The listener is not called for this change.
        setCurrentDegrees(currentDegrees);
    }

    public void setCurrentDegrees(int degrees) {
        // Clamps to the range: with the default -45..45, 60 becomes 45 and -50 becomes -45.
        currentDegrees = Math.max(minDegrees, Math.min(maxDegrees, degrees));
        invalidate();
    }

    public void setScrollingListener(ScrollingListener listener) {
        scrollingListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                dragRest = 0;
                // Stops a scrolling parent from taking over the horizontal drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving left lowers x, which adds positive distance and so raises the degree
                // value.
                dragRest += lastX - event.getX();
                lastX = event.getX();
                // The cast truncates toward zero. With 8 px spacing, 20 px gives 2 steps and
                // leaves 4 px. Minus 20 px gives -2 steps and leaves -4 px.
                int steps = (int) (dragRest / tickSpacing);
                if (steps != 0) {
                    dragRest -= steps * tickSpacing;
                    int old = currentDegrees;
                    setCurrentDegrees(currentDegrees + steps);
                    // Comparing with the old value skips the callback when clamping at an end
                    // leaves the value unchanged.
                    if (old != currentDegrees && scrollingListener != null) {
                        scrollingListener.onDegreeChanged(currentDegrees);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float bottom = getHeight();
        for (int d = minDegrees; d <= maxDegrees; d++) {
            // Ticks sit tickSpacing apart, with the current degree at the horizontal centre. Ticks
            // that fall outside the view's width are skipped.
            float x = centerX + (d - currentDegrees) * tickSpacing;
            if (x < 0 || x > getWidth()) {
                continue;
            }
            paint.setColor(d == currentDegrees ? Color.WHITE : Color.GRAY);
            // Multiples of 15, negative ones included, get a longer tick that starts at 45% of the
            // height instead of 60%.
            canvas.drawLine(x, bottom * (d % 15 == 0 ? 0.45f : 0.6f), x, bottom * 0.85f, paint);
        }
        paint.setColor(Color.WHITE);
        canvas.drawText(currentDegrees + "°", centerX, bottom * 0.35f, paint);
    }
}
