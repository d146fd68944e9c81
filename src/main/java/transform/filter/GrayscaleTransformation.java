/*
 * Produces a fully desaturated ARGB_8888 copy of a bitmap by drawing it through a color matrix
 * with saturation zero.
 */
package transform.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import transform.BitmapTransformation;

public class GrayscaleTransformation extends BitmapTransformation {

    public GrayscaleTransformation() {
        // Strength is fixed at 0, so every instance shares the cache key ending in "_0", and no
        // strength changes the result.
        super(0);
    }

    @Override
    public Bitmap transform(Bitmap bitmap) {
        Bitmap bm = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        ColorMatrix gscm = new ColorMatrix();
        gscm.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(gscm));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return bm;
    }
}
