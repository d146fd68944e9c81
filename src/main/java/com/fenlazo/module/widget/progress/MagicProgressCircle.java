/*
 * Circular progress ring whose filled part shades from a start color toward an end color while the
 * rest shows a default color. Attributes or resource defaults set the colors, stroke width and
 * starting percent. init builds the paints and the reusable color and position arrays, and the
 * setters keep those arrays in step so onDraw only writes values into them. onMeasure sizes the
 * small square used for the rounded head and tail caps. setPercent clamps and redraws at once,
 * while setSmoothPercent hands the target to a lazily made SmoothHandler that works through the
 * Percentable methods.
 */
package com.fenlazo.module.widget.progress;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.fenlazo.R;

import app.data.ValueCallback2;
import app.widget.progress.api.Percentable;
import app.core.ui.kit.widget.progress.api.SmoothHandler;

import java.lang.ref.WeakReference;

public class MagicProgressCircle extends View implements Percentable {
  /**
   * When true and the ring is at 100%, the tail cap is drawn over the top and the head cap is left
   * out.
   */
  private boolean footOverHead;
  private int startColor, currentColor, endColor, defaultColor, strokeWidth;
  /**
   * Start RGB channels and end-minus-start differences, refreshed whenever the start or end color
   * changes and used to mix the current color.
   */
  private int startRed, startGreen, startBlue, redDelta, greenDelta, blueDelta;
  private float percent;
  private Paint strokePaint, startPaint, currentPaint;
  private ValueCallback2<Float> callback;
  private SmoothHandler smoothHandler;
  private final RectF arcRect = new RectF();
  /**
   * Colors and stops handed to SweepGradient; onDraw writes into gradientColors and
   * gradientPositions in place instead of allocating new arrays.
   */
  private int[] gradientColors, fullColors, defaultColors;
  private float[] gradientPositions, fullPositions;

  public MagicProgressCircle(Context context) {
    super(context);

    init(context, null);
  }

  /**
   * 根据百分比更新当前颜色
   */
  private void updateCurrentColor(float percent) {
    // Channels are mixed linearly: with start red 40, end red 240 and percent 0.5, r = 200 * 0.5 +
    // 40 = 140.
    int r = (int) (redDelta * percent + startRed);
    int g = (int) (greenDelta * percent + startGreen);
    int b = (int) (blueDelta * percent + startBlue);
    // Alpha is always set to full, so any alpha in the start and end colors is dropped.
    currentColor = 0xff000000 + (r << 16) + (g << 8) + b;
  }

  private void init(Context context, AttributeSet attrs) {
    // Outside edit mode the ring starts at -1, which onDraw handles like 0 and shows in the
    // default color only.
    float defaultPercent = isInEditMode() ? 0.6f : -1.0f;
    // 18 dp in pixels; at density 2 this is 36.5, which the cast truncates to 36.
    int defaultStrokeWidth = (int) (getResources().getDisplayMetrics().density * 18.0f + 0.5f);

    if (context == null || attrs == null) {
      percent = defaultPercent;
      strokeWidth = defaultStrokeWidth;
      startColor = getResources().getColor(R.color.mpc_start_color);
      endColor = getResources().getColor(R.color.mpc_end_color);
      defaultColor = getResources().getColor(R.color.mpc_default_color);
    } else {
      TypedArray a = null;
      try {
        a = context.obtainStyledAttributes(attrs, R.styleable.MagicProgressCircle);
        // The numbers are positions in the MagicProgressCircle styleable array.
        percent = a.getFloat(3, defaultPercent);
        strokeWidth = (int) a.getDimension(5, defaultStrokeWidth);
        startColor = a.getColor(4, getResources().getColor(R.color.mpc_start_color));
        endColor = a.getColor(1, getResources().getColor(R.color.mpc_end_color));
        defaultColor = a.getColor(0, getResources().getColor(R.color.mpc_default_color));
        footOverHead = a.getBoolean(2, false);
      } finally {
        if (a != null) a.recycle();
      }
    }

    strokePaint = new Paint();
    strokePaint.setAntiAlias(true);
    strokePaint.setStrokeWidth(strokeWidth);
    strokePaint.setStyle(Paint.Style.STROKE);
    strokePaint.setStrokeJoin(Paint.Join.ROUND);
    strokePaint.setStrokeCap(Paint.Cap.ROUND);

    startPaint = new Paint();
    startPaint.setColor(startColor);
    startPaint.setAntiAlias(true);
    startPaint.setStyle(Paint.Style.FILL);

    currentPaint = new Paint();
    currentPaint.setAntiAlias(true);
    currentPaint.setStyle(Paint.Style.FILL);

    updateColorDeltas();
    // Slot 1 is filled with the mixed color on each draw.
    gradientColors = new int[]{startColor, currentColor, defaultColor, defaultColor};
    fullColors = new int[]{startColor, endColor};
    defaultColors = new int[]{defaultColor, defaultColor};
    // Stops 1 and 2 are set to the percent on each draw.
    gradientPositions = new float[]{0, 0, 0, 1};
    fullPositions = new float[]{0, 1.0f};
  }

  private void updateColorDeltas() {
    startRed = (startColor & 0xff0000) >> 16;
    redDelta = ((endColor & 0xff0000) >> 16) - startRed;

    startGreen = (startColor & 0xff00) >> 8;
    greenDelta = ((endColor & 0xff00) >> 8) - startGreen;

    startBlue = startColor & 0xff;
    blueDelta = (endColor & 0xff) - startBlue;
  }

  private SmoothHandler getSmoothHandler() {
    // Made on the first smooth request and holding this view only weakly; until then setPercent
    // has no handler to update.
    if (smoothHandler == null)
      smoothHandler = new SmoothHandler(new WeakReference<>((Percentable) this));
    return smoothHandler;
  }

  public boolean getFootOverHead() {
    return footOverHead;
  }

  public ValueCallback2<Float> getCallback() {
    return callback;
  }

  public int getDefaultColor() {
    return defaultColor;
  }

  public int getEndColor() {
    return endColor;
  }

  @Override
  public float getPercent() {
    return percent;
  }

  public int getStartColor() {
    return startColor;
  }

  public int getStrokeWidth() {
    return strokeWidth;
  }

  @SuppressLint("DrawAllocation")
  @Override
  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    final int saves = canvas.save();
    final int localCentriodX = getMeasuredWidth() / 2;
    final int localCentriodY = getMeasuredHeight() / 2;
    // The stroke is centered on the radius, so half its width is taken off to keep it inside the
    // view's width.
    final int localRadius = getMeasuredWidth() / 2 - strokeWidth / 2;

    float percent = this.percent;
    // 当percent>0.97 && percent<1.0的时候 设置percent = 0.97
    if (percent > 0.97 && percent < 1.0f) {
      percent = 0.97f;
    }

    canvas.save();
    // SweepGradient starts at three o'clock; turning by -90 degrees makes the sweep begin at
    // twelve, where the caps sit.
    canvas.rotate(-90.0f, localCentriodX, localCentriodY);

    int[] colors;
    float[] positions;

    // For 0.4 the stops are 0, 0.4, 0.4, 1: the start color shades to the mixed color over 40% of
    // the turn, then steps straight to the default color for the rest.
    if (percent < 1.0f && percent > 0) {
      updateCurrentColor(percent);
      colors = gradientColors;
      colors[1] = currentColor;
      positions = gradientPositions;
      positions[1] = percent;
      positions[2] = percent;
    } else if (percent == 1.0f) {
      // A full ring is one sweep from the start color to the end color, and the tail cap takes the
      // end color.
      currentColor = endColor;
      colors = fullColors;
      positions = fullPositions;
    } else {
      // Zero and the initial -1 show only the default color.
      colors = defaultColors;
      positions = fullPositions;
    }

    // Built on each draw because the colors and stops can change between draws.
    SweepGradient gradient = new SweepGradient(getMeasuredWidth() / 2, getMeasuredHeight() / 2, colors, positions);
    strokePaint.setShader(gradient);
    canvas.drawCircle(localCentriodX, localCentriodY, localRadius, strokePaint);

    canvas.restore();

    if (percent > 0) {
      if (percent < 1 || footOverHead && percent == 1) {
        // The tail angle measured from the top: for 0.5 this is 180 - 1 = 179 degrees.
        int angle = (int) Math.floor(360 * percent) - 1;

        // make a round tail
        canvas.save();
        currentPaint.setColor(currentColor);
        canvas.rotate(angle, localCentriodX, localCentriodY);
        // arcRect sits at the top center, one stroke wide; the right half-disc, turned by angle
        // about the center, rounds the end of the colored arc.
        canvas.drawArc(arcRect, -90.0f, 180.0f, true, currentPaint);
        canvas.restore();
      }

      // make a round head
      if (!footOverHead || percent < 1) {
        canvas.save();
        // The left half-disc at the top, in the start color, rounds the beginning of the arc.
        canvas.drawArc(arcRect, 90.0f, 180.0f, true, startPaint);
        canvas.restore();
      }
    }

    // Undoes every save made above.
    canvas.restoreToCount(saves);
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    // The cap square spans the stroke at the top center and onDraw rotates it into place, so it
    // has to be recomputed when the width or stroke changes.
    arcRect.left = getMeasuredWidth() / 2 - strokeWidth / 2;
    arcRect.top = 0;
    arcRect.right = getMeasuredWidth() / 2 + strokeWidth / 2;
    arcRect.bottom = strokeWidth;
  }

  public void setCallback(ValueCallback2<Float> listener) {
    this.callback = listener;
  }

  public void setDefaultColor(int color) {
    if (defaultColor != color) {
      defaultColor = color;
      // The shared arrays are updated too, since onDraw reads them rather than defaultColor.
      gradientColors[2] = color;
      gradientColors[3] = color;
      defaultColors[0] = color;
      defaultColors[1] = color;
      invalidate();
    }
  }

  public void setEndColor(int color) {
    if (endColor != color) {
      endColor = color;
      // Recomputes the channel differences so the mixed color heads toward the new end color.
      updateColorDeltas();
      fullColors[1] = color;
      invalidate();
    }
  }

  public void setFootOverHead(boolean foot2) {
    if (this.footOverHead != foot2) {
      this.footOverHead = foot2;
      invalidate();
    }
  }

  @Override
  public void setPercent(float percent) {
    // Clamped to 0..1, so 1.3 becomes 1 and -0.2 becomes 0.
    percent = Math.max(0.0f, Math.min(1.0f, percent));

    SmoothHandler handler = smoothHandler;
    // An existing SmoothHandler is given the value before the equality check, even when nothing
    // changes here.
    if (handler != null) handler.setImmediate(percent);

    // The callback fires only on a real change, after invalidate.
    if (this.percent == percent) return;
    this.percent = percent;
    invalidate();

    // notify callback
    if (callback != null) callback.accept(percent);
  }

  @Override
  public void setSmoothPercent(float percent) {
    getSmoothHandler().smoothTo(percent);
  }

  public void setStartColor(int color) {
    if (startColor != color) {
      startColor = color;
      updateColorDeltas();
      gradientColors[0] = color;
      startPaint.setColor(color);
      fullColors[0] = color;
      invalidate();
    }
  }

  public void setStrokeWidth(int stroke) {
    if (strokeWidth != stroke) {
      strokeWidth = stroke;
      strokePaint.setStrokeWidth(stroke);
      // A new layout is needed because onMeasure derives the cap square from the stroke width.
      requestLayout();
    }
  }

  @Override
  public void setSmoothPercent(float percent, long duration) {
    getSmoothHandler().smoothTo(percent, duration);
  }

  public MagicProgressCircle(Context context, AttributeSet attrs) {
    super(context, attrs);

    init(context, attrs);
  }

  public MagicProgressCircle(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    init(context, attrs);
  }

  @TargetApi(21)
  public MagicProgressCircle(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);

    init(context, attrs);
  }
}
