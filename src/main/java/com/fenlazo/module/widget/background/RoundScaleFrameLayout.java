/*
 * A FrameLayout that can lock its height to its width by a width-to-height ratio and lets a lazily
 * created RoundDrawer paint beneath its children. The ratio comes from the ScaleFrameLayout
 * styleable or setScale and is applied only while positive; otherwise measuring is left to
 * FrameLayout.
 */
package com.fenlazo.module.widget.background;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlazo.R;

import app.widget.shape.RoundDrawer;

/**
 * 圆角ScaleFrameLayout
 */
public class RoundScaleFrameLayout extends FrameLayout {

    private RoundDrawer holder;
    /**
     * Width divided by height; -1 means unset, and any value of zero or less disables the fixed
     * ratio.
     */
    private float scale = -1;

    public RoundScaleFrameLayout(@NonNull Context context) {
        super(context);
        initAttrs(context, null);
    }

    public RoundScaleFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public RoundScaleFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        if (attrs != null) {
            getHolder().readAttributes(this, context, attrs);

            TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.ScaleFrameLayout);
            // Index 0 of the ScaleFrameLayout styleable, defaulting to -1 when the attribute is
            // absent.
            scale = typeArray.getFloat(0, -1);
            typeArray.recycle();
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        if (holder != null) holder.draw(this, canvas);
        super.dispatchDraw(canvas);
    }

    public RoundDrawer getHolder() {
        if (holder == null) {
            holder = new RoundDrawer();
        }
        return holder;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (scale > 0) {
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);

            // The width becomes exact whatever mode the parent gave, and the height follows it:
            // width 301 with scale 1.5 gives 301 / 1.5 = 200.67, truncated to an exact 200.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (widthSize / scale), MeasureSpec.EXACTLY);

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        // Only stores the ratio; it is used on the next measure pass and does not request one
        // itself.
        this.scale = scale;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (holder != null) holder.setBounds(this, w, h);
    }

}
