/*
 * Draws a filled background with rounded top corners and a soft shadow behind this LinearLayout's
 * children, and clips the children to the same shape. init reads the fill color and corner radius
 * once. onSizeChanged rebuilds the shared path, and dispatchDraw fills and clips with it on every
 * frame.
 */
package com.fenlazo.module.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlazo.R;

public class BottomContainerLayout extends LinearLayout
{

    /**
     * Stays empty until the first size change, so nothing is filled or clipped before layout.
     */
    private final Path path = new Path();
    
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    
    private int cornerRadius = 0;
    
    public BottomContainerLayout(@NonNull Context context)
    {
        super(context);
        init(context, null);
    }
    
    public BottomContainerLayout(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }
    
    public BottomContainerLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }
    
    private void init(Context context, @Nullable AttributeSet attrs)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
        {
            // Shadow layers need a software layer before API 28
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
        int bgColor = Color.WHITE;
        if (attrs != null)
        {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BottomContainerLayout);
            // Index 1 gives the radius and index 0 the fill color. Without attributes the fill is
            // white and the radius 0.
            cornerRadius = a.getDimensionPixelSize(1, cornerRadius);
            bgColor = a.getColor(0,Color.WHITE);
            a.recycle();
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(bgColor);
        paint.setAntiAlias(true);
        // The blur radius equals the top padding, which is also where the path starts, so that
        // padding leaves room for the shadow.
        paint.setShadowLayer(getPaddingTop(), 0, 0, 0x28000000);
        // A clickable view consumes touches on its background, so they do not reach views behind
        // it.
        setClickable(true);
    }
    
    @Override
    public void dispatchDraw(Canvas canvas)
    {
        if (!path.isEmpty())
        {
            canvas.drawPath(path, paint);
            // The clip stays set for super.dispatchDraw, which keeps children inside the rounded
            // corners.
            canvas.clipPath(path);
        }
        super.dispatchDraw(canvas);
    }
    
    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
    {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        if (width != oldWidth || height != oldHeight)
        {
            // Capped at half the shorter side: width 400, height 100 and cornerRadius 80 give
            // min(50, 80) = 50.
            float radius = Math.max(0F, Math.min(Math.min(width, height) / 2F, cornerRadius));
            path.reset();
            // Only the first four radii, the top-left and top-right corners, are rounded.
            path.addRoundRect(new RectF(0f, getPaddingTop(), width, height), new float[]{radius, radius, radius, radius, 0f, 0f, 0f, 0f}, Path.Direction.CW);
        }
    }
    
}
