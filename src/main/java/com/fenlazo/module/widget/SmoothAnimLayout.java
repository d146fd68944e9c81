/*
 * A FrameLayout that slides itself vertically. Each size change animates its translationY to minus
 * its new height, starting from wherever it currently is. The ObjectAnimator writes the
 * "animTranslationY" property, which resolves to `setAnimTranslationY` and then to the
 * two-argument `setTranslationY`. That method applies the translation and reports it to the
 * SmoothListener. Measuring caps the height offered to the children between `minHeight` and
 * `maxHeight`.
 */
package com.fenlazo.module.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlazo.R;

/**
 * 可以平滑出现和缩回的布局组件
 */
public class SmoothAnimLayout extends FrameLayout
{

    private SmoothListener smoothListener;
    private ObjectAnimator animator;
    /**
     * The last translation reported. It is the start value of each animation and the reference for
     * skipping changes smaller than 0.001.
     */
    private float translationY;
    private int duration = 220;
    private int height;
    private int minHeight;
    private int maxHeight = Integer.MAX_VALUE;


    public SmoothAnimLayout(@NonNull Context context)
    {
        super(context);
        readAttributes(context, null);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SmoothAnimLayout);
            // Defaults of 220 ms, 0 and Integer.MAX_VALUE leave duration, minimum and maximum
            // unchanged when an attribute is missing.
            duration = ta.getInteger(0, 220);
            minHeight = ta.getDimensionPixelSize(2, 0);
            maxHeight = ta.getDimensionPixelSize(1, Integer.MAX_VALUE);
            ta.recycle();
        }
    }

    private void updateHeight(int height)
    {
        this.height = height;
        // Reads the live translation so a new animation starts from the current position, even
        // mid-animation.
        this.translationY = getTranslationY();
        animateTranslationY(-this.height, true);
    }

    public void animateTranslationY(float y, boolean animate)
    {
        // Animates only when the target differs from the current value. Otherwise any running
        // animation is cancelled and the value is applied at once.
        if (animate && Math.abs(y - translationY) > 0) {
            if (animator != null) {
                animator.cancel();
            }
            // The property name is resolved to `setAnimTranslationY` by reflection, so renaming
            // that method stops the animation from reaching this view.
            animator = ObjectAnimator.ofFloat(this, "animTranslationY", translationY, y);
            animator.setDuration(duration);
            animator.start();
        } else {
            if (animator != null) {
                animator.cancel();
            }
            setTranslationY(y, true);
        }
    }

    public SmoothAnimLayout.SmoothListener getSmoothListener()
    {
        return smoothListener;
    }

    @Override
    public void onDetachedFromWindow()
    {
        // Cancelling on detach stops the animator from driving a view that is no longer in the
        // window.
        if (animator != null) {
            animator.cancel();
        }
        animator = null;
        super.onDetachedFromWindow();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Example: an offered 1000 with maxHeight 600 and minHeight 100 becomes AT_MOST 600, and
        // an offered 50 becomes AT_MOST 100. With AT_MOST, children may still measure smaller.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Math.max(
                Math.min(maxHeight, MeasureSpec.getSize(heightMeasureSpec)),
                minHeight
        ), MeasureSpec.AT_MOST));
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // Every size change retargets the translation to -h, using the new height.
        updateHeight(h);
    }

    public void setAnimTranslationY(float y)
    {
        setTranslationY(y, false);
    }

    public void setSmoothListener(SmoothAnimLayout.SmoothListener smoothListener)
    {
        this.smoothListener = smoothListener;
    }

    /**
     * Routes framework and external calls through the reporting path, so the listener sees them
     * too.
     */
    @Override
    public void setTranslationY(float y) {
        setTranslationY(y, true);
    }

    /**
     * 设置translationY, 变化时回调Smooth Listener
     * @param currentY 当前目标y
     */
    public void setTranslationY(float currentY, boolean isTargetY)
    {
        // The translation is always applied. Only the listener call is skipped for changes under
        // 0.001.
        super.setTranslationY(currentY);
        if (Math.abs(this.translationY - currentY) < 0.001) {
            return;
        }
        this.translationY = currentY;
        if (this.smoothListener != null) {
            // `currentY` is passed as both the current and open values, and -height and -minHeight
            // as the two closed values. `isTargetY` is not read.
            this.smoothListener.onTranslationChanged(currentY, currentY, -height, -minHeight);
        }
    }

    public SmoothAnimLayout(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public SmoothAnimLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }


    public interface SmoothListener
    {

        /**
         * 当view translationY变化时回调
         * @param currentY 当前view的translationY
         * @param openY 展开时的view的translationY
         * @param closeY1 缩回时的view的translationY
         * @param closeY2 关闭时的view的translationY
         */
        void onTranslationChanged(float currentY, float openY, float closeY1, float closeY2);

    }

}
