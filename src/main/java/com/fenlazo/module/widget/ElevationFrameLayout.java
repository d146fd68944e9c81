/*
 * A FrameLayout that hands elevation drawing to an ElevationDrawer configured from its XML
 * attributes. The drawer paints before the children and is told of every size change. A view
 * created in code without attributes has no drawer and behaves as a plain FrameLayout.
 */
package com.fenlazo.module.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import app.widget.shape.ElevationDrawer;

public class ElevationFrameLayout extends FrameLayout {

    private ElevationDrawer elevationHelper;

    public ElevationFrameLayout(Context context) {
        super(context);
        initAttrs(context, null);
    }

    public ElevationFrameLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public ElevationFrameLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    private void initAttrs(Context context, @Nullable AttributeSet attrs) {
        if (attrs != null) {
            // The drawer is created only when attributes exist, so every later use checks it for
            // null.
            elevationHelper = new ElevationDrawer();
            elevationHelper.readAttributes(this, context, attrs);
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Drawn before super, so the children paint over it.
        if (elevationHelper != null) {
            elevationHelper.draw(this, canvas);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The new size is passed on after the superclass has handled it.
        if (elevationHelper != null) {
            elevationHelper.onSizeChanged(this, w, h);
        }
    }

}
