/*
 * A centered AppCompatTextView that lets a lazily created RoundDrawer read its XML attributes and
 * paint before the text, and applies a font by name through FontCache. The drawer only exists
 * after attributes were read or getHolder() was called; the draw and size hooks skip it when
 * absent.
 */
package com.fenlazo.module.widget.background;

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
import app.widget.shape.RoundDrawer;

/**
 * 圆文
 */
public class RoundFontTextView extends AppCompatTextView {
    private RoundDrawer holder;
    private String fontName;

    public RoundFontTextView(@NonNull Context context) {
        super(context);
        initAttrs(context, null);
    }

    public RoundFontTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public RoundFontTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    private void initAttrs(Context context, @Nullable AttributeSet attrs) {
        if (attrs != null) {
            getHolder().readAttributes(this, context, attrs);

            TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.ImageTextView);
            // Index 4 of the ImageTextView styleable holds the font name; a missing attribute
            // gives null, which matches the initial fontName and so applies nothing.
            setFont(typeArray.getString(4));
            typeArray.recycle();
        }
        // Runs after the superclass constructor read the XML, so any gravity set there is replaced
        // by center, with or without attributes.
        setGravity(Gravity.CENTER);
    }

    public RoundDrawer getHolder() {
        if (holder == null) {
            holder = new RoundDrawer();
        }
        return holder;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (holder != null) holder.draw(this, canvas);
        super.onDraw(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (holder != null) holder.setBounds(this, w, h);
    }

    public void setFont(String font) {
        // Compares references, not contents: only the same String object, or null on both sides,
        // skips reapplying.
        if (fontName == font) {
            return;
        }
        FontCache cache = FontCache.getInstance();
        fontName = font;
        cache.applyTypeface(this, font);
    }
}
