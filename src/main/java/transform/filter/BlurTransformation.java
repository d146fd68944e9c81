/*
 * Blurs a bitmap by drawing it shrunk by an integer sampling factor, blurring the small copy, then
 * scaling the result back up to the original size. The constructor splits strength at 50: the
 * lower half sets the blur radius and the upper half sets how much the image is downsampled.
 */
package transform.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.renderscript.RSRuntimeException;

import app.core.AppContext;
import transform.BitmapTransformation;
import app.blur.FastBlur;
import app.blur.RenderScriptBlur;

public class BlurTransformation extends BitmapTransformation {

    private int radius;
    private int sampling;

    public BlurTransformation(int strength) {
        super(strength);
        int s1 = strength > 50 ? 50 : strength;
        int s2 = strength <= 50 ? 0 : (strength - 50);
        // Example: strength 80 gives radius min(50 / 2, 25) = 25 and sampling 30 / 5 = 6; strength
        // 20 gives radius 10 and sampling 0, raised to 1.
        radius = Math.min(s1 / 2, 25);
        radius = Math.max(radius, 1);
        sampling = Math.min(s2 / 5, 10);
        sampling = Math.max(sampling, 1);
    }

    @Override
    public Bitmap transform(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) return null;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap overlay = Bitmap.createBitmap(width / sampling, height / sampling, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlay);
        canvas.scale(1 / (float) sampling, 1 / (float) sampling);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        Bitmap temp = null;
        // RenderScript blurs on API 18 and up; FastBlur is used below that and whenever
        // RenderScript throws.
        if (Build.VERSION.SDK_INT >= 18) {
            try {
                temp = RenderScriptBlur.blur(AppContext.getContext(), overlay, radius);
            } catch (RSRuntimeException e) {
                temp = FastBlur.blur(overlay, radius, true);
            }
        } else {
            temp = FastBlur.blur(overlay, radius, true);
        }
        Bitmap dstBitmap = Bitmap.createScaledBitmap(temp, width, height, true);
        temp.recycle();
        return dstBitmap;
    }
}
