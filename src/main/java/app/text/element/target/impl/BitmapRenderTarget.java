/*
 * Renders offscreen into an ARGB_8888 bitmap at the display's density and blits it back with an
 * anti-aliased paint. Each createCanvas recycles the previous bitmap and allocates a fresh one;
 * finishRecording has nothing to do because drawing writes straight into the pixels.
 */
package app.text.element.target.impl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import app.core.AppContext;
import app.text.element.target.RenderTarget;

public class BitmapRenderTarget implements RenderTarget {
    public Bitmap bitmap = null;
    public Paint paint = null;

    @Override
    public void release() {
        if (bitmap != null && !bitmap.isRecycled())
            bitmap.recycle();
        bitmap = null;
    }

    @Override
    public boolean isAllocated() {
        return bitmap != null;
    }

    @Override
    public Canvas createCanvas(int w, int h) {
        if (bitmap != null && !bitmap.isRecycled())
            bitmap.recycle();

        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setDensity(AppContext.getContext().getResources().getDisplayMetrics().densityDpi);

        return new Canvas(bitmap);
    }

    @Override
    public void finishRecording() {
    }

    @Override
    public void draw(Canvas canvas) {
        if (paint == null)
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Needs a prior createCanvas, since release leaves the bitmap null.
        canvas.drawBitmap(bitmap, 0, 0, paint);
    }

}
