/*
 * Implements a color picker: a saturation/value square beside a vertical hue strip, both drawn
 * from cached bitmaps. The hue, saturation and value fields hold the color. handleTouch turns a
 * drag position into those fields, and updatePointPositions turns the fields back into thumb
 * centers after setColor or a resize. Each handled touch reports getColor to a listener kept
 * through a weak reference and schedules a redraw.
 */
package com.fenlazo.module.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import app.file.DeviceUtils;

import java.lang.ref.WeakReference;

public class ColorPickerViewBak extends View {
  
  public interface OnColorChangedListener {
    
    void onColorChanged(int color);
  }
  
  private final RectF svRect = new RectF();
  private final RectF hueRect = new RectF();
  private final PointF svPoint = new PointF();
  private final PointF huePoint = new PointF();
  private Paint paint;
  /**
   * Which area the current gesture drags: 1 for hue, 2 for the square, -1 for neither.
   */
  private int dragTarget = -1;
  /**
   * Added to each side's padding, twice thumbRadius, so thumbs drawn at the edges fit inside the
   * view.
   */
  private int padding;
  private float hue = 360f;
  /**
   * A value setColor cannot produce, so the square's bitmap is built on the first draw.
   */
  private float lastHue = -1f;
  private float saturation;
  private float value;
  /**
   * The view does not keep the listener alive, so the caller has to hold it elsewhere.
   */
  private WeakReference<OnColorChangedListener> listenerRef;
  private Bitmap hueBitmap, saturationBitmap;
  private int thumbRadius;
  private int thumbColor;
  private int hueBarWidth;
  
  public ColorPickerViewBak(Context context) {
    super(context);
    init(context, null);
  }
  
  public ColorPickerViewBak(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }
  
  public ColorPickerViewBak(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context, attrs);
  }
  
  private int adjustColor(int color) {
    float[] hsv = new float[3];
    Color.colorToHSV(color, hsv);
    hsv[1] += 0.1f;
    hsv[2] -= 0.1f;
    return Color.HSVToColor(hsv);
  }
  
  private int hitTest(float x, float y) {
    // Each area accepts touches up to 2 thumb radii outside its bounds. The hue strip is tested
    // first and wins where both areas match.
    float slop = thumbRadius * 2;
    if (x > hueRect.left - slop && x < hueRect.right + slop && y > hueRect.top - slop && y < hueRect.bottom + slop) {
      return 1;
    }
    if (x > svRect.left - slop && x < svRect.right + slop && y > svRect.top - slop && y < svRect.bottom + slop) {
      return 2;
    }
    return -1;
  }
  
  private void init(Context context, @Nullable AttributeSet attrs) {
    thumbRadius = DeviceUtils.dpToPx(6.0F);
    padding = thumbRadius;
    padding *= 2;
    hueBarWidth = thumbRadius / 2;
    thumbColor = Color.WHITE;
    // Before layout this only stores white as HSV (0, 0, 1). updatePointPositions returns false,
    // so no redraw is requested.
    setColor(Color.WHITE);
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
      // Shadow layers need a software layer before API 28
      setLayerType(LAYER_TYPE_SOFTWARE, null);
    }
  }
  
  private void buildHueBitmap() {
    if (hueBitmap != null) {
      return;
    }
    hueBitmap = Bitmap.createBitmap((int) hueRect.width(), (int) hueRect.height(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(hueBitmap);
    // Rows go from hue 360 at the top down by 360/length each. A 100 px strip uses 3.6-degree
    // steps.
    int length = (int) (hueRect.height() + 0.5f);
    int[] colors = new int[length];
    float hue = 360f;
    for (int i = 0; i < colors.length; i++) {
      colors[i] = Color.HSVToColor(new float[]{hue, 1f, 1f});
      hue -= 360f / length;
    }
    Paint p = new Paint();
    p.setStrokeWidth(0f);
    for (int i = 0; i < colors.length; i++) {
      p.setColor(colors[i]);
      canvas.drawLine(0f, i, hueRect.height(), i, p);
    }
  }
  
  private void buildSaturationBitmap(float hue) {
    // The bitmap is reused while the hue is unchanged. Otherwise the old one is recycled and a new
    // one is drawn.
    if (saturationBitmap != null && hue == lastHue) {
      return;
    }
    lastHue = hue;
    if (saturationBitmap != null && !saturationBitmap.isRecycled()) {
      saturationBitmap.recycle();
    }
    saturationBitmap = Bitmap.createBitmap((int) svRect.width(), (int) svRect.height(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(saturationBitmap);
    int hueColor = Color.HSVToColor(new float[]{hue, 1f, 1f});
    // MULTIPLY combines top-to-bottom brightness with left-to-right saturation toward the current
    // hue.
    Shader shader = new ComposeShader(new LinearGradient(0f, 0f, 0f, svRect.height(), Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP), new LinearGradient(0f, 0f, svRect.width(), 0f, Color.WHITE, hueColor, Shader.TileMode.CLAMP), PorterDuff.Mode.MULTIPLY);
    Paint paint = new Paint();
    paint.setShader(shader);
    RectF rect = new RectF(0, 0, svRect.width(), svRect.height());
    canvas.drawRoundRect(rect, thumbRadius * 0.6F, thumbRadius * 0.6F, paint);
  }
  
  private void handleTouch(MotionEvent event) {
    if (dragTarget == 1) {
      huePoint.y = Math.max(hueRect.top, Math.min(hueRect.bottom, event.getY()));
      // With a 300 px strip, a touch 75 px below the top sets the hue to 360 - 75*360/300 = 270.
      hue = 360f - (huePoint.y - hueRect.top) * 360f / hueRect.height();
    }else if (dragTarget == 2) {
      svPoint.x = Math.max(svRect.left, Math.min(svRect.right, event.getX()));
      svPoint.y = Math.max(svRect.top, Math.min(svRect.bottom, event.getY()));
      saturation = 1f / svRect.width() * (svPoint.x - svRect.left);
      // y is inverted, so the top of the square gives value 1 and the bottom 0. With height 200
      // and an offset of 50, the value is 0.75.
      value = 1f - 1f / svRect.height() * (svPoint.y - svRect.top);
    }
    OnColorChangedListener listener = getListener();
    if (listener != null)
    {
      listener.onColorChanged(getColor());
    }
    invalidate();
  }
  
  /**
   * Returns false while either rectangle is empty, which lets setColor skip the redraw before
   * layout.
   */
  private boolean updatePointPositions() {
    if (svRect.isEmpty() || hueRect.isEmpty()) {
      return false;
    }
    svPoint.set(svRect.left + svRect.width() * saturation, svRect.top + svRect.height() * (1f - value));
    // Hue 180 on a 200 px strip places the thumb 200 - 100 = 100 px below the top.
    huePoint.set(hueRect.centerX(), hueRect.top + (hueRect.height() - hueRect.height() * hue / 360f));
    return true;
  }
  
  private Paint getPaint() {
    if (paint == null) {
      paint = new Paint(Paint.ANTI_ALIAS_FLAG);
      paint.setAntiAlias(true);
      paint.setStyle(Paint.Style.FILL);
    }
    return paint;
  }
  
  public int getColor() {
    // Alpha is fixed at 255.
    return Color.HSVToColor(255, new float[]{hue, saturation, value});
  }
  
  public OnColorChangedListener getListener() {
    return listenerRef == null ? null : listenerRef.get();
  }
  
  @Override
  public int getPaddingBottom() {
    return super.getPaddingBottom() + padding;
  }
  
  @Override
  public int getPaddingLeft() {
    return super.getPaddingLeft() + padding;
  }
  
  @Override
  public int getPaddingRight() {
    return super.getPaddingRight() + padding;
  }
  
  @Override
  public int getPaddingTop() {
    return super.getPaddingTop() + padding;
  }
  
  @Override
  public void onDetachedFromWindow() {
      // Nulling after recycling makes the next onDraw create fresh bitmaps.
      if (hueBitmap != null && !hueBitmap.isRecycled()) {
        hueBitmap.recycle();
      }
      hueBitmap = null;
    if (saturationBitmap != null && !saturationBitmap.isRecycled()) {
      saturationBitmap.recycle();
    }
    saturationBitmap = null;
    super.onDetachedFromWindow();
  }
  
  @Override
  public void onDraw(Canvas canvas) {
    if (svRect.isEmpty() || hueRect.isEmpty()) {
      return;
    }
    buildSaturationBitmap(hue);
    if (saturationBitmap != null) {
      canvas.drawBitmap(saturationBitmap, null, svRect, null);
    }
    buildHueBitmap();
    if (hueBitmap != null) {
      canvas.drawBitmap(hueBitmap, null, hueRect, null);
    }
    Paint p = getPaint();
    p.setShader(null);
    p.setColor(thumbColor);
    p.setShadowLayer(thumbRadius/2.0F, 0f, 0f, Color.GRAY);
    canvas.drawCircle(huePoint.x, huePoint.y, thumbRadius, p);
    canvas.drawCircle(svPoint.x, svPoint.y, thumbRadius, p);
    p.setShadowLayer(0f, 0f, 0f, Color.TRANSPARENT);
    if (dragTarget == 1) {
      p.setShader(null);
      // Swaps thumbColor's alpha byte for 0x50 and draws a halo of twice the thumb radius while
      // the hue is dragged.
      p.setColor(0x50<<24|thumbColor&0xFFFFFF);
      canvas.drawCircle(huePoint.x, huePoint.y, thumbRadius * 2, p);
    }
  }
  
  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int w = MeasureSpec.getSize(widthMeasureSpec);
    int h;
    if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
      h = MeasureSpec.getSize(heightMeasureSpec);
    } else {
      // When the height is not exact, it is 0.32 of the content width plus top and bottom padding.
      h = (int) (getPaddingTop() + 0.32 * (w - getPaddingLeft() - getPaddingRight()) + getPaddingBottom());
    }
    setMeasuredDimension(w, h);
  }
  
  @Override
  public void onSizeChanged(int w, int h, int oldw, int oldh) {
    svRect.set(getPaddingLeft(), getPaddingTop(), w - getPaddingRight() - (thumbRadius * 5), h - getPaddingBottom());
    // Both rectangles use the padded top and bottom. The strip's center lies 2 thumb radii left of
    // the padded right edge, and the square ends 5 radii left of it.
    hueRect.set(w - getPaddingRight() - (thumbRadius * 2) - hueBarWidth / 2, getPaddingTop(), w - getPaddingRight() - (thumbRadius * 2) + hueBarWidth / 2, h - getPaddingBottom());
    updatePointPositions();
  }
  
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (event.getPointerCount() != 1) {
      return false;
    }
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        dragTarget = hitTest(event.getX(), event.getY());
        // A miss returns false, so the rest of that gesture goes elsewhere.
        return dragTarget >= 1;
      case MotionEvent.ACTION_MOVE:
        handleTouch(event);
        return true;
      case MotionEvent.ACTION_POINTER_DOWN:
        return false;
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_UP:
        // Applies the last position before ending the drag. The listener is notified even when
        // dragTarget was -1.
        handleTouch(event);
        dragTarget = -1;
        return false;
      default:
        return true;
    }
  }
  
  /**
   * The incoming alpha is ignored, and the listener is not called.
   */
  public void setColor(int color) {
    int red = Color.red(color);
    int blue = Color.blue(color);
    int green = Color.green(color);
    float[] hsv = new float[3];
    Color.RGBToHSV(red, green, blue, hsv);
    this.hue = hsv[0];
    this.saturation = hsv[1];
    this.value = hsv[2];
    if (updatePointPositions()) {
      invalidate();
    }
  }
  
  public void setListener(OnColorChangedListener listener) {
    // A null listener makes getListener return null, which turns off notifications.
    listenerRef = new WeakReference<>(listener);
  }
  
}
