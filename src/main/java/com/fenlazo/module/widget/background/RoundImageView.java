/*
 * An ImageView whose XML attributes are also read by a lazily created RoundDrawer, which paints
 * before the image content and gets the new size on every size change while it exists.
 */
package com.fenlazo.module.widget.background;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.widget.shape.RoundDrawer;

/**
 * 圆角imageview
 */
public class RoundImageView extends ImageView {

    private RoundDrawer holder;

    public RoundImageView(@NonNull Context context) {
        super(context);
        initAttrs(context, null);
    }

    public RoundImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public RoundImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    private void initAttrs(Context context, @Nullable AttributeSet attrs) {
        if (attrs != null) {
            getHolder().readAttributes(this, context, attrs);

            // Set after super read the XML, so an inflated view always scales with FIT_CENTER
            // whatever scaleType the layout gave; a view built in code keeps the ImageView
            // default.
            setScaleType(ScaleType.FIT_CENTER);
        }
    }

    public RoundDrawer getHolder() {
        if (holder == null) {
            holder = new RoundDrawer();
        }
        return holder;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Before super, so the drawer's output lies under the image.
        if (holder != null) holder.draw(this, canvas);
        super.onDraw(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (holder != null) holder.setBounds(this, w, h);
    }
}
