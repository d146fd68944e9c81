/*
 * Text view that draws a shadow behind its text through an ElevationDrawer and can apply a custom
 * font from FontCache. Shadow and font settings are read only when the view is inflated with
 * attributes. The shadow helper then receives each size change and draws before the text in every
 * onDraw, and gravity is always centered.
 */
package com.fenlazo.module.widget.elevation;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.fenlazo.R;

import app.font.FontCache;
import app.widget.shape.ElevationDrawer;

/**
 * desc   : 带阴影的字体TextView
 */
public class ElevationFontTextView extends AppCompatTextView {
    private ElevationDrawer elevationHelper;
    private String fontName;

    public ElevationFontTextView(@NonNull Context context) {
        super(context);
        initFromAttributes(context, null);
    }

    public ElevationFontTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(context, attrs);
    }

    public ElevationFontTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFromAttributes(context, attrs);
    }

    private void initFromAttributes(Context context, @Nullable AttributeSet attrs) {
        if (attrs != null) {
            // Without attributes no helper is made, so no shadow is drawn.
            this.elevationHelper = new ElevationDrawer();
            this.elevationHelper.readAttributes(this, context, attrs);

            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageTextView);
            // Styleable index 4 gives the font name and index 0 turns on fake bold; both are read
            // from the ImageTextView styleable.
            setFont(a.getString(4));
            getPaint().setFakeBoldText(a.getBoolean(0, false));
            a.recycle();
        }
        setGravity(Gravity.CENTER);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (this.elevationHelper != null) {
            // Drawn before super.onDraw so the text paints on top of the shadow.
            this.elevationHelper.draw(this, canvas);
        }
        super.onDraw(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (this.elevationHelper != null) {
            this.elevationHelper.onSizeChanged(this, w, h);
        }
    }

    /**
     * 设置自定义字体
     */
    public void setFont(String font) {
        // Passing the same String object again skips the font lookup.
        if (this.fontName == font) {
            return;
        }

        FontCache fontCache = FontCache.getInstance();
        this.fontName = font;
        fontCache.applyTypeface(this, font);
    }
}
