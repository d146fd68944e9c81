/*
 * Shows a date by handing measuring and drawing to an inner DateDrawable, which holds a timestamp
 * in seconds, padding, a paint and the last measured size. Each constructor calls initDrawable,
 * which creates a DateLabelView drawable on first use, copies the view's padding into it and sets
 * the current time. onMeasure asks the drawable to measure and adopts its width and height, and
 * onDraw then draws with it. Changing the timestamp clears the drawable's cached size and requests
 * a new layout, so a changed date is measured before it is drawn again.
 */
package com.fenlazo.module.widget.date;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import app.widget.date.label.DateLabelView;

/**
 * <pre>
 * summary: 显示日期的View，测量和绘制交给DateDrawable
 * </pre>
 */
public class DateView extends View {

    /**
     * Created by initDrawable, which every constructor calls.
     */
    private DateDrawable drawable;

    public DateView(Context context) {
        super(context);
        initDrawable(context);
    }

    public DateView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initDrawable(context);
    }

    public DateView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDrawable(context);
    }

    /**
     * 根据当前drawable类型设置相关属性
     */
    public void initDrawable(Context context) {
        // Later calls keep the existing drawable and only copy the padding again and reset the
        // time to now.
        if (drawable == null) {
            drawable = new DateLabelView();
        }
        drawable.setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
        // Seconds, not milliseconds, matching the fallback in getTimestamp.
        drawable.setTimestamp2(System.currentTimeMillis() / 1000L);
    }

    public long getTimestamp() {
        long timestamp = (drawable != null) ? drawable.getTimestamp2() : 0;
        // Values below 1, including the 0 used when there is no drawable, fall back to the current
        // time in seconds.
        return timestamp < 1 ? System.currentTimeMillis() / 1000 : timestamp;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (drawable != null) {
            drawable.draw(canvas);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (drawable != null) {
            // Only the sizes are passed; the spec modes are dropped, so the drawable sees every
            // spec as a plain size.
            drawable.measure(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
            setMeasuredDimension(drawable.getWidth(), drawable.getHeight());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setTimestamp(long timestamp) {
        if (drawable != null && drawable.getTimestamp2() != timestamp) {
            drawable.setTimestamp2(timestamp);
            // A layout, not only a redraw, because the new date can need a different size;
            // setTimestamp2 has zeroed the cached size for measure to refill.
            requestLayout();
        }
    }

    /**
     * Subclasses implement measure and draw; measure has to store its result with setSize, since
     * DateView reads getWidth and getHeight right after calling it.
     */
    public abstract static class DateDrawable {
        private final Paint paint;
        /**
         * Left, top, right and bottom, in that order.
         */
        private final int[] padding;
        private int width;
        private int height;
        private int color = Color.BLACK;
        private long timestamp;

        public DateDrawable() {
            this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.padding = new int[4];
            this.padding[0] = 0;
            this.padding[1] = 0;
            this.padding[2] = 0;
            this.padding[3] = 0;
        }

        abstract public void draw(Canvas canvas);

        abstract public void measure(int widthMeasureSpec, int heightMeasureSpec);

        public int getColor() {
            return color;
        }

        public int getHeight() {
            return height;
        }

        /**
         * Returns the live array, so writes to it change the padding.
         */
        public int[] getPadding() {
            return padding;
        }

        public Paint getPaint() {
            return paint;
        }

        public long getTimestamp2() {
            return timestamp;
        }

        public int getWidth() {
            return width;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public void setSize(int w, int h) {
            this.width = w;
            this.height = h;
        }

        public void setPadding(int left, int top, int right, int bottom) {
            padding[0] = left;
            padding[1] = top;
            padding[2] = right;
            padding[3] = bottom;
        }

        public void setTimestamp2(long timestamp) {
            // An unchanged timestamp keeps the cached size.
            if (this.timestamp == timestamp) return;

            this.timestamp = timestamp;
            this.width = this.height = 0;
        }
    }
}
