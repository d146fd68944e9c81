/*
 * An AppCompatImageView that logs, on every draw, whether the canvas it is given is hardware
 * accelerated, and then draws exactly as its parent class does.
 */
package com.fenlazo.test;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import app.log.Logger;

public class TestImageView extends AppCompatImageView {

    public TestImageView(@NonNull Context context) {
        super(context);
    }

    public TestImageView(@NonNull Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public TestImageView(@NonNull Context context, @Nullable AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The log call comes before super.onDraw, so the entry is written even if the parent's
        // draw throws.
        Logger.warn("TestImageView.onDraw",canvas.isHardwareAccelerated());
        super.onDraw(canvas);
    }
}
