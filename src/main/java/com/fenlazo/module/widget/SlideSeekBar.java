/*
 * A ruler-style horizontal seek bar. Ticks are drawn every `cellSpacing` pixels and slide under a
 * fixed marker at the center, and the tick under the marker is the progress. `scrollOffset` is the
 * single source of position: tick i sits at i*cellSpacing plus the offset from the center, so the
 * offset is -progress*cellSpacing when a tick is centered. Drags change the offset directly, while
 * flings and post-release snapping go through a Scroller that `onDraw` advances each frame,
 * reposting invalidation until it finishes. `setScrollOffset` turns each new offset back into a
 * rounded progress and notifies the listener when that changes.
 */
package com.fenlazo.module.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import androidx.annotation.Nullable;
import androidx.core.view.GestureDetectorCompat;

import com.fenlazo.R;

import app.file.DeviceUtils;

public class SlideSeekBar extends View implements GestureDetector.OnGestureListener
{

    /**
     * 画笔
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int progress;
    private int min;
    private int max;
    /**
     * 画笔颜色
     */
    private int color;
    /**
     * 控制线颜色
     */
    private int controlColor;
    /**
     * 刻度尺每个刻度的间隔, 单位为pixel
     */
    private int cellSpacing;
    /**
     * 画笔宽度
     */
    private float strokeWidth;

    /**
     * 实际滑动的距离, 为0时表示刻度尺从0刻度开始
     */
    private int scrollOffset;
    private GestureDetectorCompat gestureDetector;
    private Scroller scroller;
    private ProgressChangeListener changeListener;


    public SlideSeekBar(Context context) {
        super(context);
        init(context, null);
    }

    private void init(Context context, @Nullable AttributeSet attrs)
    {
        gestureDetector = new GestureDetectorCompat(context, this);

        cellSpacing = DeviceUtils.dpToPx(6.0f);
        strokeWidth = DeviceUtils.dpToPx(0.8f);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);

        progress = 0;
        min = 0;
        max = 100;
        color = Color.BLACK;
        controlColor = getResources().getColor(R.color.colorAccent);

        // Keeps the initial offset consistent with the initial progress, so the drawing starts
        // with that tick centered.
        scrollOffset = -progress * cellSpacing;
    }

    private void setScrollOffset(int offset)
    {
        this.scrollOffset = offset;
        // Rounds to the nearest tick. Example: offset -45 with spacing 18 gives 2.5 + 0.5 = 3, so
        // progress becomes 3. The listener is called only when the rounded value differs.
        int p = (int)(-offset * 1.0f / cellSpacing + 0.5f);
        if (p != progress) {
            progress = p;
            if (changeListener != null) {
                changeListener.onProgressChanged(this, progress);
            }
        }
    }

    public int getColor()
    {
        return color;
    }

    public int getControlColor()
    {
        return controlColor;
    }

    public int getMax()
    {
        return max;
    }

    public int getMin()
    {
        return min;
    }

    public ProgressChangeListener getOnChangeListener()
    {
        return changeListener;
    }

    public int getProgress()
    {
        return progress;
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        // The Scroller is advanced here during drawing, so fling and snap animations progress only
        // as long as redraws keep coming.
        if (scroller != null && scroller.computeScrollOffset()) {
            setScrollOffset(scroller.getCurrX());
        }
        // Content width and height exclude padding. After the translate below, the origin is the
        // vertical middle, horizontally at the padded center shifted by `scrollOffset`.
        final int width = canvas.getWidth() - getPaddingLeft() - getPaddingRight();
        final int height = canvas.getHeight() - getPaddingTop() - getPaddingBottom();
        // 将0刻度移到可视区域中间
        canvas.translate(
                (getPaddingLeft() + canvas.getWidth() - getPaddingRight()) / 2.0f + scrollOffset,
                canvas.getHeight() / 2.0f
        );

        paint.setColor(color);
        // The number of ticks that fit on each side of the center. Example: width 300 and spacing
        // 18 give (16 + 1) / 2 = 8.
        int half = (width / cellSpacing + 1) / 2;
        // 进度条两边渐隐消失
        int alphaStep = 28;
        int alphaSpan = 8;

        int startProgress = progress - half;
        int endProgress = progress + half;
        int left = Math.max(min, startProgress);
        // Only ticks inside both the visible window and [min, max] are drawn. The upper bound is
        // exclusive, hence max + 1.
        int right = Math.min(max + 1, endProgress);
        for (int i = left; i < right; ++i) {
            // Ticks near either edge of the window fade by 28 alpha per tick from that edge.
            // Example: startProgress + 3 is drawn at alpha 84. The result is clamped to 0..255.
            if (i > startProgress && i < startProgress + alphaSpan) {
                paint.setAlpha(Math.max(0, Math.min((i - startProgress) * alphaStep, 255)));
            } else if (i < endProgress && i > endProgress - alphaSpan) {
                paint.setAlpha(Math.max(0, Math.min((endProgress - i) * alphaStep, 255)));
            } else {
                paint.setAlpha(0xFF);
            }
            // Every fifth tick is drawn longer: it spans half the height divided by 2.6, against
            // 7.2 for the other ticks.
            canvas.drawLine(
                    i * cellSpacing, height / 2.0f / (i % 5 == 0 ? 2.6f : 7.2f),
                    i * cellSpacing, -height / 2.0f / (i % 5 == 0 ? 2.6f : 7.2f),
                    paint
            );
        }

        // Undoes the scroll shift so the marker drawn next stays at the center regardless of the
        // offset.
        canvas.translate(-scrollOffset, 0);

        paint.setColor(controlColor);
        // Integer division by 13. The marker line leaves two spans at each end, and a circle of
        // radius `span` sits near the bottom.
        float span = height / 13;
        canvas.drawLine(0, -height / 2.0f + span * 2, 0, height / 2.0f - span * 2, paint);
        canvas.drawCircle(0, height / 2.0f - span - strokeWidth, span, paint);

        // Requests another frame while a fling or snap is still running. This drives the animation
        // together with the `computeScrollOffset` call above.
        if (scroller != null && !scroller.isFinished()) {
            postInvalidate();
        }
    }

    @Override
    public boolean onDown(MotionEvent e)
    {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e)
    {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e)
    {
        return false;
    }

    @Override
    public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY)
    {
        if (scroller == null) {
            scroller = new Scroller(getContext());
        }
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        // The x bounds allow offsets from (min-max)*cellSpacing to -min*cellSpacing, which keeps
        // progress within min..max. The y range is fixed at 0.
        scroller.fling(scrollOffset, scrollOffset,
                (int)velocityX, (int)velocityY,
                (min - max) * cellSpacing, -min * cellSpacing,
                0, 0);
        // Moves the fling's end onto a tick. Example: with spacing 18, a final x of -50 becomes
        // -(int)(50/18 + 0.5) * 18 = -54.
        if (scroller.getFinalX() % cellSpacing != 0) {
            scroller.setFinalX(-(int)((-scroller.getFinalX() * 1.0f) / cellSpacing + 0.5f)
                    * cellSpacing);
        }

        postInvalidate();
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e)
    {

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Width is always the offered size, whatever its mode. Height is honored only when exact;
        // otherwise the content height is zero and only the padding remains.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            height = getPaddingTop() + getPaddingBottom();
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        // Subtracts the drag distance and clamps to the same range as a fling. Example: with min
        // 0, max 100 and spacing 18, offsets stay within -1800..0.
        int sx = (int)Math.min(-min * cellSpacing, Math.max(scrollOffset - distanceX, (min - max) * cellSpacing));
        if (scrollOffset != sx) {
            setScrollOffset(sx);
            invalidate();
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        boolean result = false;
        if (gestureDetector != null) {
            // 结束滑动
            if (scroller != null && !scroller.isFinished()) {
                scroller.abortAnimation();
            }

            // Feeding the detector first lets a fling on ACTION_UP start the Scroller, so the snap
            // below is skipped in that case.
            gestureDetector.onTouchEvent(event);

            // 不是滑动手势, 结束时将游标居中
            if (event.getActionMasked() == MotionEvent.ACTION_UP
                    && event.getPointerCount() == 1
                    && scrollOffset % cellSpacing != 0) {
                if (scroller == null || scroller.isFinished()) {
                    if (scroller == null) {
                        scroller = new Scroller(getContext());
                    }
                    scroller.startScroll(scrollOffset, 0, 0, 0, 50);
                    scroller.setFinalX(-progress * cellSpacing);
                    postInvalidate();
                }
            }
            // Every event is consumed once the detector exists, so the gesture stream stays with
            // this view whatever the detector returned.
            result = true;
        }
        return result;
    }

    public void setColor(int color)
    {
        this.color = color;
        postInvalidate();
    }

    public void setControlColor(int controlColor)
    {
        this.controlColor = controlColor;
        postInvalidate();
    }

    public void setMax(int max)
    {
        this.max = max;
        postInvalidate();
    }

    public void setMin(int min)
    {
        this.min = min;
        postInvalidate();
    }

    public void setOnChangeListener(ProgressChangeListener changeListener)
    {
        this.changeListener = changeListener;
    }

    public void setProgress(int progress)
    {
        // Clamped to [min, max]. The offset is set directly rather than through `setScrollOffset`,
        // so the listener is not called.
        int p = Math.min(max, Math.max(min, progress));
        if (p == this.progress) {
            return;
        }
        this.progress = p;
        this.scrollOffset = -p * cellSpacing;
        postInvalidate();
    }

    public SlideSeekBar(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    public SlideSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }


    /**
     * Invoked from `setScrollOffset` each time the rounded progress changes during drags, flings
     * and snaps.
     */
    public interface ProgressChangeListener
    {
        /**
         * 当progress变化的时候
         * @param view 滑动条
         * @param progress 滑动条progress
         */
        void onProgressChanged(SlideSeekBar view, int progress);
    }
}
