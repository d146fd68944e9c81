/*
 * Draws its LinearLayout as a white bubble with an arrow centered on the top edge and a soft
 * shadow. initAttrs fixes the sizes and pads content inside the bubble, onSizeChanged rebuilds the
 * outline path, and dispatchDraw fills it before the children so they draw on top.
 */
package com.fenlazo.module.widget.bubble;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.file.DeviceUtils;

/**
 * 气泡布局
 */
public class BubbleLinearLayout extends LinearLayout {

    private Paint paint;
    private float arrowHeight;
    private float arrowWidth;
    private float cornerRadius;
    private Path path;
    /**
     * Margin kept on every side for the shadow; it also sets the corner radius and, halved, the
     * shadow blur radius.
     */
    private final int inset = DeviceUtils.dpToPx(6.0f);

    public BubbleLinearLayout(Context context) {
        super(context);
        initAttrs(context, null);
    }

    public BubbleLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public BubbleLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    private void initAttrs(Context context, @Nullable AttributeSet attrs) {
        arrowHeight = (float) DeviceUtils.dpToPx(8.0f);
        // The arrow's base is 1.6 times its height, so an 8dp arrow is 12.8dp wide.
        arrowWidth = arrowHeight * 1.6f;
        cornerRadius = inset;
        // 添加padding以防止阴影被裁剪
        setPadding(getPaddingLeft() + inset, (int) (getPaddingTop() + arrowHeight) + inset, getPaddingRight() + inset,  getPaddingBottom() + inset);
        // 如果sdk版本小于28，需要设置该值以使阴影生效
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
        Paint paint = getPaint();
        // Zero offsets spread the shadow evenly, and a blur radius of half the inset leaves room
        // inside the padded margin.
        paint.setShadowLayer(inset / 2.0f, 0, 0, 0x22222222);
    }

    private Paint getPaint() {
        if (paint == null) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
        }
        return paint;
    }

    @Override
    public void dispatchDraw(@NonNull Canvas canvas) {
        // Null or empty until a size change built a usable path.
        if (path != null && !path.isEmpty()) {
            canvas.drawPath(path, getPaint());
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int effectiveWidth = w - inset * 2;
        int effectiveHeight = h - inset * 2;
        // With inset 12, a side of 24 or less leaves no area, so no path exists.
        if (effectiveWidth < 1 || effectiveHeight < 1 || arrowHeight < 1) {
            path = null;
        } else {
            path = new Path();
            float effectiveArrowHeight = arrowHeight;
            float effectiveCornerRadius = cornerRadius;
            // Coordinates here are relative to the inset area; with w 200 and inset 12 the width
            // is 176 and the arrow tip sits at x 88, which the final offset moves to 100, the
            // view's center.
            float centerX = effectiveWidth / 2.0f;
            path.moveTo(centerX - arrowWidth / 2, effectiveArrowHeight);
            path.lineTo(centerX, 0);
            path.lineTo(centerX + arrowWidth / 2, effectiveArrowHeight);
            if (cornerRadius > 0) {
                path.lineTo(effectiveWidth - effectiveCornerRadius, effectiveArrowHeight);
                // Each corner is a cubic whose first control point equals the current point and
                // whose second is the square corner, giving a rounded turn that ends cornerRadius
                // along the next edge.
                path.cubicTo(effectiveWidth - effectiveCornerRadius, effectiveArrowHeight, effectiveWidth, effectiveArrowHeight, effectiveWidth, effectiveArrowHeight + effectiveCornerRadius);
                path.lineTo(effectiveWidth, effectiveHeight - effectiveCornerRadius);
                path.cubicTo(effectiveWidth, effectiveHeight - effectiveCornerRadius, effectiveWidth, effectiveHeight, effectiveWidth - effectiveCornerRadius, effectiveHeight);
                path.lineTo(effectiveCornerRadius, effectiveHeight);
                path.cubicTo(effectiveCornerRadius, effectiveHeight, 0, effectiveHeight, 0, effectiveHeight - effectiveCornerRadius);
                path.lineTo(0, effectiveArrowHeight + effectiveCornerRadius);
                path.cubicTo(0, effectiveArrowHeight + effectiveCornerRadius, 0, effectiveArrowHeight, effectiveCornerRadius, effectiveArrowHeight);
            } else {
                path.lineTo(effectiveWidth, effectiveArrowHeight);
                path.lineTo(effectiveWidth, effectiveHeight);
                path.lineTo(0, effectiveHeight);
                path.lineTo(0, effectiveArrowHeight);
            }
            path.close();

            // Shifts the outline from the origin into the inset margin, so the shadow has space on
            // all sides.
            path.offset(inset, inset);
        }
    }

}
