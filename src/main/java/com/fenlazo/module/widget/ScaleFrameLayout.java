/*
 * A FrameLayout that can lock its height to a fixed width-to-height ratio. When `scale` is
 * positive (from the first styleable attribute, or from `setScale`), `onMeasure` takes the offered
 * width and forces the height to width divided by `scale`, both exact. Otherwise it measures like
 * a plain FrameLayout.
 */
package com.fenlazo.module.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlazo.R;

public class ScaleFrameLayout extends FrameLayout
{
    /**
     * 宽和高的比例
     */
    private float scale = -1;


    public ScaleFrameLayout(@NonNull Context context)
    {
        super(context);
        readAttributes(context, null);
    }

    private void readAttributes(Context context, AttributeSet attrs)
    {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ScaleFrameLayout);
            // Attribute index 0 of the ScaleFrameLayout styleable. Falling back to -1 when the
            // attribute is absent keeps the normal measuring path.
            scale = ta.getFloat(0, -1);
            ta.recycle();
        }
    }

    public float getScale()
    {
        return scale;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Example: an offered width of 300 with scale 1.5 measures the children at exactly 300 by
        // 200. The int cast truncates a fractional height.
        if (scale > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            super.onMeasure(
                    MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec((int) (width / scale), MeasureSpec.EXACTLY)
            );
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setScale(float scale)
    {
        this.scale = scale;
    }

    public ScaleFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public ScaleFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }
}
