/*
 * Base for bitmap filters: subclasses implement transform, and callers use apply, which recycles
 * the input whenever transform returns a different bitmap.
 */
package transform;

import android.graphics.Bitmap;

public abstract class BitmapTransformation {

    public final int strength;

    public BitmapTransformation(int strength) {
        this.strength = strength;
    }

    public String getCacheKey() {
        // Subclass name plus strength, such as transform.filter.BlurTransformation_40.
        return getClass().getName() + "_" + strength;
    }

    public abstract Bitmap transform(Bitmap bitmap);

    public final Bitmap apply(Bitmap bitmap) {
        Bitmap transformed = transform(bitmap);
        if (transformed != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return transformed;
    }
}
