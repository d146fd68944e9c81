/*
 * A custom View that stretches a base bitmap over its whole canvas and then draws an overlay
 * bitmap over the same area through a SRC_IN transfer mode, so the overlay shows only where
 * already-drawn pixels have alpha. One Paint is shared by both draws and by every frame, which is
 * why its transfer mode is cleared after use. Each frame also logs whether drawing is hardware
 * accelerated.
 */
package com.fenlazo.test;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import app.log.Logger;

public class TestView extends View {

    /**
     * Shared by both bitmap draws and reused on every frame; setupPaint configures it once per
     * instance.
     */
    private final Paint paint;

    private Bitmap baseBitmap;
    private Bitmap overlayBitmap;


    public TestView(Context context) {
        super(context);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        setupPaint(context);
    }

    public TestView(Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        setupPaint(context);
    }

    public TestView(Context context, @Nullable AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        setupPaint(context);
    }

    private void setupPaint(Context context) {
        // With no layer, the view has no offscreen buffer of its own, so SRC_IN composites against
        // whatever the canvas already holds at that point.
        setLayerType(View.LAYER_TYPE_NONE, null);
        // Filtering smooths the scaling that the draws in onDraw apply whenever the bitmap and
        // canvas sizes differ.
        paint.setFilterBitmap(true);
        paint.setColor(Color.RED);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Beyond the parent's drawing, nothing is drawn while either bitmap is null.
        if (baseBitmap == null || overlayBitmap == null) {
            return;
        }
        // The source rect is the whole bitmap and the destination is the whole canvas, so aspect
        // ratio is not kept: a 100x50 bitmap on a 300x300 canvas is scaled 3x horizontally and 6x
        // vertically.
        canvas.drawBitmap(baseBitmap,
                new Rect(0, 0, baseBitmap.getWidth(), baseBitmap.getHeight()),
                new RectF(0, 0, canvas.getWidth(), canvas.getHeight()),
                paint
        );
        // 叠加图只保留与底图重叠的部分
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(overlayBitmap,
                new Rect(0, 0, overlayBitmap.getWidth(), overlayBitmap.getHeight()),
                new RectF(0, 0, canvas.getWidth(), canvas.getHeight()),
                paint
        );
        // Reset so that the next frame's base draw uses the default mode; if left set, the base
        // bitmap itself would be drawn with SRC_IN.
        paint.setXfermode(null);

        Logger.warn("绘制", canvas.isHardwareAccelerated());
    }

}
