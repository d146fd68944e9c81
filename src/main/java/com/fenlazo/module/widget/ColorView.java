/*
 * Draws a colour swatch, as a rounded rectangle or a circle, in one of three looks: a translucent
 * outline with a centred cross when the colour is transparent, a ring around a smaller inset fill
 * when checked, or a plain fill otherwise. initAttrs sets the sizes and colours from dp defaults
 * and any XML attributes, then derives contrastColor. Each setter that changes the colour or
 * background re-derives contrastColor and calls invalidate, so onDraw repaints with the shared
 * Paint and RectF. When the colour is too close to the background, onDraw adds a thin outline in
 * the contrast colour so the swatch stays visible.
 */
package com.fenlazo.module.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.fenlazo.R;

import app.file.DeviceUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 取色专用View
 */
public class ColorView extends View {

    /**
     * Shape codes for the shape field; onDraw tests only SHAPE_ROUND_RECT, so any other value
     * takes the circle path.
     */
    public static final int SHAPE_CIRCLE = 1;
    public static final int SHAPE_ROUND_RECT = 2;

    /**
     * Shared by every draw step; each step sets its own colour and style before drawing.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** 是否选中 */
    private boolean checked = false;

    /**
     * Read from XML as a plain int, so it is not checked against ShapeMode at runtime.
     */
    @ShapeMode
    private int shape = SHAPE_ROUND_RECT;

    private int lineWidth;
    /**
     * Width in px that onMeasure uses when the width is not exact; 20dp by default.
     */
    private int defaultSize;

    /** 圆角矩形的圆角 */
    private float radius;

    /** 颜色 */
    private int color;
    /**
     * Equals color, or a fixed fallback when color is similar to backgroundColor;
     * updateContrastColor keeps it in step.
     */
    private int contrastColor;

    /** 背景颜色 */
    private int backgroundColor;

    /** 显示区域 */
    private final RectF bounds = new RectF();

    /**
     * Every constructor ends in initAttrs, which must run before the first measure or draw because
     * it sets the sizes, the colours and contrastColor.
     */
    public ColorView(Context context) {
        super(context);
        initAttrs(context, null);
    }

    public ColorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public ColorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ColorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttrs(context, attrs);
    }

    @IntDef({SHAPE_CIRCLE, SHAPE_ROUND_RECT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ShapeMode { }

    /** 初始化属性 */
    private void initAttrs(Context context, @Nullable AttributeSet attrs) {
        // The px defaults are set first, so attributes absent from XML fall back to them.
        defaultSize = DeviceUtils.dpToPx(20.0F);
        lineWidth = DeviceUtils.dpToPx(1.2f);
        radius = DeviceUtils.dpToPx(3.6F);
        color = Color.BLACK;
        backgroundColor = Color.WHITE;

        if (attrs != null) {
            // Attributes are read by index into the ColorView styleable array, so the indices must
            // match its declared order; the array is recycled straight after reading.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ColorView);
            lineWidth = typedArray.getDimensionPixelSize(3, lineWidth);
            radius = typedArray.getDimensionPixelSize(4, (int) radius);
            color = typedArray.getColor(1, color);
            backgroundColor = typedArray.getColor(0, backgroundColor);
            shape = typedArray.getInt(5, shape);
            typedArray.recycle();
        }

        paint.setAntiAlias(true);
        paint.setStrokeWidth(lineWidth);
        // 初始化反差色
        updateContrastColor();
    }

    // 判断两个颜色是否非常近似
    public static boolean isSimilarColor(int colorA, int colorB) {
        // Each channel difference is scaled to about -1..1, and the Euclidean distance is compared
        // with 0.2; alpha is ignored. Example: channels each differing by 29 give sqrt(3 ×
        // (29/256)²) ≈ 0.196, which counts as similar; a difference of 30 gives ≈ 0.203, which
        // does not; black against white gives ≈ 1.73.
        float deltaR = (Color.red(colorA) - Color.red(colorB)) / 256.0f;
        float deltaG = (Color.green(colorA) - Color.green(colorB)) / 256.0f;
        float deltaB = (Color.blue(colorA) - Color.blue(colorB)) / 256.0f;
        return Math.sqrt(deltaR * deltaR + deltaG * deltaG + deltaB * deltaB) < 0.2;
    }

    private void updateContrastColor() {
        // onDraw compares color with contrastColor to decide whether to add the outline, so the
        // outline appears only in the similar case, and not when color already equals the
        // fallback.
        contrastColor = ColorView.isSimilarColor(color, backgroundColor) ? 0xff888888 : color;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getColor() {
        return color;
    }

    public int getLineWidth() {
        return lineWidth;
    }

    public float getRadius() {
        return radius;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Stroked shapes are inset by half the line width, so the stroke, which is centred on its
        // path, stays inside the padded area. Example: lineWidth 3 on a 60px canvas with no
        // padding gives bounds 1.5..58.5.
        final float half = lineWidth * 1.0f / 2;
        // 透明颜色
        if (color == Color.TRANSPARENT) {
            paint.setColor(0x76888888);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(lineWidth);
            bounds.set(getPaddingLeft() + half, getPaddingTop() + half, canvas.getWidth() - getPaddingRight() - half, canvas.getHeight() - getPaddingBottom() - half);
            if (shape == SHAPE_ROUND_RECT) {
                canvas.drawRoundRect(bounds, radius - half/2, radius - half/2, paint);
            } else {
                // Corner radii of half the width and half the height turn the rounded rectangle
                // into an ellipse, which is a circle when the view is square; every circle below
                // is drawn the same way.
                canvas.drawRoundRect(bounds, bounds.width() / 2, bounds.height() / 2, paint);
            }

            paint.setColor(0xff888888);
            paint.setStyle(Paint.Style.FILL);
            // Each arm reaches size on either side of the centre, and size is a quarter of the
            // padded width; for example, 60px of content gives bars 30px long.
            final float size = (canvas.getWidth() - getPaddingRight() - getPaddingLeft()) * 0.25f;
            final float cx = bounds.centerX();
            final float cy = bounds.centerY();

            // Shadows the radius field: the bars are 2 × lineWidth thick with fully rounded ends,
            // and bounds is reused for each bar after the outline has been drawn.
            final float radius = lineWidth * 1.0f;
            bounds.set(cx - size, cy - radius, cx + size, cy + radius);
            canvas.drawRoundRect(bounds, radius, radius, paint);
            bounds.set(cx - radius, cy - size, cx + radius, cy + size);
            canvas.drawRoundRect(bounds, radius, radius, paint);
        // 选中状态
        } else if (checked)  {
            paint.setColor(contrastColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(lineWidth);
            bounds.set(getPaddingLeft() + half, getPaddingTop() + half, canvas.getWidth() - getPaddingRight() - half, canvas.getHeight() - getPaddingBottom() - half);
            if (shape == SHAPE_ROUND_RECT) {
                canvas.drawRoundRect(bounds, radius - half/2, radius - half/2, paint);
            } else {
                canvas.drawRoundRect(bounds, bounds.width() / 2, bounds.height() / 2, paint);
            }
            paint.setColor(color);
            paint.setStyle(Paint.Style.FILL);
            // Insets by a sixth of the width and height on each side, so the fill is two thirds
            // the size of the ring; for example, 57px across becomes 38px.
            bounds.inset(bounds.width() / 6, bounds.height() / 6);
            if (shape == SHAPE_ROUND_RECT) {
                // The corner radius is reduced by the same sixth and clamped at 0, so a small
                // radius never goes negative.
                canvas.drawRoundRect(bounds, Math.max(radius - bounds.width() / 6, 0), Math.max(radius - bounds.height()/6, 0), paint);
            } else {
                canvas.drawRoundRect(bounds, bounds.width() / 2, bounds.height() / 2, paint);
            }
            // The outline's stroke is half the line width and is inset by half of that stroke, so
            // its outer edge meets the edge of the fill.
            if (color != contrastColor) {
                paint.setColor(contrastColor);
                paint.setStrokeWidth(half);
                paint.setStyle(Paint.Style.STROKE);
                bounds.inset(half/2, half/2);
                if (shape == SHAPE_ROUND_RECT) {
                    canvas.drawRoundRect(bounds, Math.max(radius - bounds.width() / 6, 0), Math.max(radius - bounds.height()/6, 0), paint);
                } else {
                    canvas.drawRoundRect(bounds, bounds.width() / 2, bounds.height() / 2, paint);
                }
            }
        // 其他状态
        } else  {
            paint.setColor(color);
            paint.setStyle(Paint.Style.FILL);
            // No stroke is drawn first here, so the fill covers the whole padded area without an
            // inset.
            bounds.set(getPaddingLeft(), getPaddingTop(), canvas.getWidth() - getPaddingRight(), canvas.getHeight() - getPaddingBottom());
            if (shape == SHAPE_ROUND_RECT) {
                canvas.drawRoundRect(bounds, radius, radius, paint);
            } else {
                canvas.drawRoundRect(bounds, bounds.width() / 2, bounds.height() / 2, paint);
            }

            if (color != contrastColor) {
                paint.setColor(contrastColor);
                paint.setStrokeWidth(half);
                paint.setStyle(Paint.Style.STROKE);
                bounds.inset(half/2, half/2);
                if (shape == SHAPE_ROUND_RECT) {
                    canvas.drawRoundRect(bounds, radius, radius, paint);
                } else {
                    canvas.drawRoundRect(bounds, bounds.width() / 2, bounds.height() / 2, paint);
                }
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w;
        // Exact sizes are taken as given; otherwise the width is defaultSize minus the horizontal
        // padding.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            w = MeasureSpec.getSize(widthMeasureSpec);
        } else {
            w = defaultSize - getPaddingLeft() - getPaddingRight();
        }
        int h;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            h = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            // Without an exact height, the view is made square at the computed width.
            h = w;
        }
        setMeasuredDimension(w, h);
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        // Only the RGB bits are kept, so the stored value has zero alpha. super is not called, so
        // this method changes only the colour used for contrast, not the View's background.
        int bgc = backgroundColor & 0xffffff;
        if (bgc != this.backgroundColor) {
            this.backgroundColor = bgc;
            updateContrastColor();
            invalidate();
        }
    }

    /**
     * The view is checked only when check is nonzero and equals color, so a colour with the value
     * 0 is never shown as checked. This method always invalidates, because checked may change even
     * when the colour does not.
     */
    public void setColor(int color, int check) {
        if (this.color != color) {
            this.color = color;
            updateContrastColor();
        }
        this.checked = (check != 0 && check == color);
        invalidate();
    }

    public void setLineWidth(int lineWidth) {
        if (lineWidth != this.lineWidth) {
            this.lineWidth = lineWidth;
            paint.setStrokeWidth(lineWidth);
            invalidate();
        }
    }

    public void setRadius(float radius) {
        // Radii are compared with a small tolerance, so tiny float differences do not trigger a
        // redraw.
        if (Math.abs(this.radius - radius) > 0.0001) {
            this.radius = radius;
            invalidate();
        }
    }

    /**
     * Leaves checked unchanged.
     */
    public void setColor(int color) {
        if (color != this.color) {
            this.color = color;
            updateContrastColor();
            invalidate();
        }
    }
}
