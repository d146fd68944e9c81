package transform.filter;

import android.graphics.Bitmap;

import app.core.AppContext;

import j.a.a.a.a.b;
import j.a.a.a.a.e.c0;

import transform.BitmapTransformation;

public class FilterTransformation extends BitmapTransformation {

    private c0 filter;

    public FilterTransformation(int strength, c0 filter) {
        super(strength);
        this.filter = filter;
    }

    @Override
    public String getCacheKey() {
        // The filter class keeps keys apart for equal strengths; with no filter the key ends in
        // "null".
        return super.getCacheKey() + "_" + (filter == null ? null : filter.getClass().getName());
    }

    @Override
    public Bitmap transform(Bitmap bitmap) {
        if (filter == null) {
            // Returning the input unchanged means apply() will not recycle it.
            return bitmap;
        }
        final b gpuImage = new b(AppContext.getContext());
        gpuImage.z(bitmap);
        gpuImage.w(filter);
        return gpuImage.k();
    }

    /**
     * Unchecked cast. The caller must ask for the filter's real type.
     */
    public <T> T getFilter() {
        return (T) filter;
    }
}
