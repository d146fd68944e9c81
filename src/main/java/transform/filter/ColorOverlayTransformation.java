/*
 * Tints a bitmap with one color whose alpha comes from strength, returning a new ARGB_8888 copy.
 */
package transform.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import transform.BitmapTransformation;

public class ColorOverlayTransformation extends BitmapTransformation {

    private int color;

    public ColorOverlayTransformation(int strength, int color) {
        super(strength);
        strength = Math.max(Math.min(strength, 255), 0);
        // Strength is read as a percent of 255 for the alpha, so strength 50 gives alpha 127 in
        // the top byte, over the color's own RGB bits.
        this.color = (int) (255 * 0.01f * strength) << 24 | (color & 0x00FFFFFF);
    }

    @Override
    public String getCacheKey() {
        return color + "_" + super.getCacheKey();
    }

    @Override
    public Bitmap transform(Bitmap bitmap) {
        Bitmap bm = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // SRC_ATOP keeps each pixel's own alpha and blends the tint over its color, so transparent
        // areas stay transparent.
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return bm;
    }
}
