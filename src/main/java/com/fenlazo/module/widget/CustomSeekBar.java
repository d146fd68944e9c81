/*
 * Draws a horizontal slider as a two-coloured track with a round thumb, and maps single-finger
 * drags to an integer progress from 0 to max. updateBounds derives the track ends from the padding
 * and the thumb size. onDraw and progressForX both depend on those ends, so updateBounds runs on
 * every draw and at touch-down. Touch handling reports to the listener in the order start,
 * changes, stop; setProgress and setMax clamp the value but do not notify.
 */
package com.fenlazo.module.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import app.file.DeviceUtils;

public class CustomSeekBar extends View {

    private int progress;
    private int max = 100;
    private int thumbSize;
    private int progressColor;
    private int trackColor;
    private int thumbColor;
    private int trackWidth;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private OnSeekBarChangeListener listener;

    /**
     * True from touch-down until up or cancel; while it is set, onDraw shows an enlarged thumb
     * with a halo.
     */
    private boolean pressed = false;

    /**
     * Track ends in px, valid only after updateBounds has run with the current measured width.
     */
    private float startX;
    private float endX;

    public CustomSeekBar(Context context) {
        super(context);
        initAttrs(context, null);
    }

    public CustomSeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public CustomSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    /**
     * Maps x linearly from startX..endX onto 0..max, then clamps. Example: with startX 36, endX
     * 336 and max 100, x 186 gives round(150/300 × 100) = 50; any x left of startX gives 0.
     */
    private int progressForX(float x) {
        return Math.min(max, Math.max(0, Math.round((x - startX) / (endX - startX) * max)));
    }

    private void initAttrs(Context context, @Nullable AttributeSet attrs) {
        progressColor = Color.BLACK;
        thumbColor = Color.BLACK;
        trackColor = Color.LTGRAY;
        trackWidth = DeviceUtils.dpToPx(2.0F);
        thumbSize = trackWidth * 6;
        progress = 0;
        max = 100;
    }

    private void updateBounds() {
        // The ends are inset by 1.5 thumb sizes, so the pressed halo, with a radius of 1.36 thumb
        // sizes, fits inside the view.
        startX = getPaddingLeft() + thumbSize * 1.5f;
        endX =  getMeasuredWidth() - getPaddingRight() - thumbSize * 1.5f;
    }

    public OnSeekBarChangeListener getOnSeekBarChangeListener() {
        return listener;
    }

    public int getProgress() {
        return progress;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updateBounds();
        final float centerY = canvas.getHeight() / 2;
        // X of the thumb centre for the current progress; this local shadows the progress field.
        final float progress = startX + (endX - startX) / max * this.progress;
        paint.setStrokeWidth(trackWidth);
        paint.setStyle(Paint.Style.STROKE);
        // 绘制左侧部分
        paint.setColor(thumbColor);
        canvas.drawLine(startX, centerY, progress, centerY, paint);
        // 绘制右侧
        paint.setColor(trackColor);
        canvas.drawLine(progress, centerY, endX, centerY, paint);
        // 绘制Thumb
        paint.setStyle(Paint.Style.FILL);
        if (pressed) {
            // Keeps the RGB of progressColor and replaces its alpha with 0x24 for a faint halo.
            paint.setColor(progressColor & 0xffffff | 0x24000000);
            canvas.drawCircle(progress, centerY, thumbSize * 1.36f, paint);
            paint.setColor(progressColor);
            canvas.drawCircle(progress, centerY,  thumbSize * 0.66f, paint);
        } else {
            paint.setColor(progressColor);
            canvas.drawCircle(progress, centerY, thumbSize / 2f, paint);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w;
        // Width is the spec size in both branches. Without an exact height, the height is three
        // thumb sizes plus the vertical padding, which is 36dp plus padding with the default 2dp
        // track.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            w = MeasureSpec.getSize(widthMeasureSpec);
        } else {
            w = MeasureSpec.getSize(widthMeasureSpec);
        }
        int h;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            h = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            h = thumbSize * 3 + getPaddingTop() + getPaddingBottom();
        }
        setMeasuredDimension(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Gestures with more than one finger go to the default View handling.
        if (event.getPointerCount() != 1) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // Touch-down only marks the press; progress starts following the finger from the
                // first move.
                pressed = true;
                updateBounds();
                invalidate();
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int progress = progressForX(event.getX());
                // While dragging, the listener hears only real changes.
                if (progress != this.progress) {
                    this.progress = progress;
                    invalidate();
                    if (listener != null ) {
                        listener.onProgressChanged(this, this.progress, true);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                pressed = false;
                int progress = progressForX(event.getX());
                if (progress != this.progress) {
                    this.progress = progress;
                }
                invalidate();
                // Release always reports the progress, even if it is unchanged, before
                // onStopTrackingTouch.
                if (listener != null) {
                    listener.onProgressChanged(this, this.progress, true);
                }
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                // Cancel keeps the last progress from dragging and still ends the tracking pair
                // with onStopTrackingTouch.
                pressed = false;
                invalidate();
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                break;
            }
        }
        // Returning true keeps the move, up and cancel events coming after down.
        return true;
    }

    public void setMax(int max) {
        this.max = max;
        // Progress is clamped into 0..max, so it never stays above a lowered max.
        this.progress = Math.max(0, Math.min(max, progress));
        invalidate();
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(max, progress));
        invalidate();
    }

    /**
     * Callback order during a drag: onStartTrackingTouch, then onProgressChanged, then
     * onStopTrackingTouch; fromUser is true on every call made by this class.
     */
    public interface OnSeekBarChangeListener {

        void onStopTrackingTouch(CustomSeekBar seekbar);

        void onStartTrackingTouch(CustomSeekBar seekbar);

        void onProgressChanged(CustomSeekBar seekbar, int progress, boolean fromUser);

    }
}
