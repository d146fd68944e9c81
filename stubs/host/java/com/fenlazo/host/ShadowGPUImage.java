// Stand-in for the GPU, which Robolectric (the host here) does not have: a plain Robolectric shadow of the served
// GPUImage that reports OpenGL ES 2 and, where GPUImage would render the filter offscreen, hands the image back
// unfiltered. GPUImage's own Java side (image, filter, renderer set-up) runs. Registered for every run in
// src/test/resources/robolectric.properties.
package com.fenlazo.host;

import android.content.Context;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GPUImage.class)
public class ShadowGPUImage {

    @Implementation
    protected boolean supportsOpenGLES2(Context context) {
        return true;
    }

    @Implementation
    protected Bitmap getBitmapWithFilterApplied(Bitmap bitmap, boolean recycle) {
        Bitmap rendered = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (recycle) {
            bitmap.recycle();
        }
        return rendered;
    }
}
