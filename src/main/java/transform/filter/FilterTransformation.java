/*
 * Runs a GPUImage filter over a bitmap, building a new GPUImage on the app context for each
 * transform call. Subclasses pass in a configured filter and reach it again through getFilter.
 */
package transform.filter;

import android.graphics.Bitmap;

import app.core.AppContext;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import transform.BitmapTransformation;

public class FilterTransformation extends BitmapTransformation {

    private GPUImageFilter filter;

    public FilterTransformation(int strength, GPUImageFilter filter) {
        super(strength);
        this.filter = filter;
    }

    @Override
    public String getCacheKey() {
        return super.getCacheKey() + "_" + (filter == null ? null : filter.getClass().getName());
    }

    @Override
    public Bitmap transform(Bitmap bitmap) {
        if (filter == null) {
            // With no filter the input itself is returned, so apply leaves it unrecycled.
            return bitmap;
        }
        final GPUImage gpuImage = new GPUImage(AppContext.getContext());
        gpuImage.setImage(bitmap);
        gpuImage.setFilter(filter);
        return gpuImage.getBitmapWithFilterApplied();
    }

    public <T> T getFilter() {
        return (T) filter;
    }
}
