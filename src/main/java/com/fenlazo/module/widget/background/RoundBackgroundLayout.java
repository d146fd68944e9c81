/*
 * A LinearLayout that hands its XML attributes, size and drawing to a lazily created RoundDrawer.
 * The drawer exists once attributes are present or getHolder() is called; until then drawing and
 * size changes skip it.
 */
package com.fenlazo.module.widget.background;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.widget.shape.RoundDrawer;

/**
 * 圆角LinearLayout
 */
public class RoundBackgroundLayout extends LinearLayout {

    private RoundDrawer holder;

    public RoundBackgroundLayout(@NonNull Context context) {
        super(context);
        initAttrs(context, null);
    }

    public RoundBackgroundLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public RoundBackgroundLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    /**
     * Only inflated views get a drawer here; a view built in code has none until getHolder() is
     * called.
     */
    private void initAttrs(Context context, @Nullable AttributeSet attrs) {
        if (attrs != null) {
            getHolder().readAttributes(this, context, attrs);
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Runs in dispatchDraw, which a ViewGroup always calls even when its own onDraw is
        // skipped, and before super so the drawer paints beneath the children.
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
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (holder != null) holder.setBounds(this, w, h);
    }
}
