/*
 * A TextView that can show one drawable above its text, optionally forced to a square pixel size,
 * and can apply a named typeface through FontCache. The three-argument constructor reads bold,
 * image, padding, image size and font from the ImageTextView styleable. setImageSize and setFont
 * can also be called later to change the same state.
 */
package com.fenlazo.module.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.fenlazo.R;

import app.font.FontCache;

/**
 * Text with an image above it; the text may use a font of FontCache (e.g. an icon font).
 */
public class ImageTextView extends AppCompatTextView {
    private String fontName;
    private int imageSize;

    public ImageTextView(@NonNull Context context) {
        super(context);
    }

    public ImageTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ImageTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            // The attributes are read by index 0 to 4, in the styleable's order. recycle must run
            // only after the last read.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageTextView);
            getPaint().setFakeBoldText(a.getBoolean(0, false));
            Drawable image = a.getDrawable(1);
            setCompoundDrawablePadding(a.getDimensionPixelSize(2, getCompoundDrawablePadding()));
            imageSize = a.getDimensionPixelSize(3, 0);
            setFont(a.getString(4));
            a.recycle();
            if (image != null) {
                setCompoundDrawablesWithIntrinsicBounds(null, image, null, null);
                // This runs after the drawable is set, because setImageSize resizes whatever top
                // drawable is present. A size of 0 keeps the intrinsic bounds.
                setImageSize(imageSize);
            }
        }
    }

    public void setFont(String font) {
        // Null is ignored, and a name equal to the last one applied is skipped, so repeated calls
        // do not reapply the typeface.
        if (font == null || font.equals(fontName)) {
            return;
        }
        fontName = font;
        FontCache.getInstance().applyTypeface(this, font);
    }

    /**
     * Size in pixels of the image above the text; 0 keeps its own size.
     */
    public void setImageSize(int size) {
        imageSize = size;
        // Index 1 of the compound drawables is the top one.
        Drawable image = getCompoundDrawables()[1];
        if (image != null && size > 0) {
            // Makes the bounds square at size pixels, whatever the drawable's own aspect.
            // setCompoundDrawables keeps these bounds instead of resetting them to the intrinsic
            // size.
            image.setBounds(0, 0, size, size);
            setCompoundDrawables(null, image, null, null);
        }
    }
}
