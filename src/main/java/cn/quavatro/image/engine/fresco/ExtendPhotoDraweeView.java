/*
 * Loads an image, animated or still, into a zoomable PhotoDraweeView through a Fresco controller.
 * setPhotoGifUri turns the drawee matrix off and builds a controller that autoplays animations and
 * reuses the current controller. Its listener turns the matrix back on and passes the image's
 * width and height to update whenever an intermediate or final image is set. A failure leaves the
 * matrix off.
 */
package cn.quavatro.image.engine.fresco;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.imagepipeline.image.ImageInfo;

import me.relex.photodraweeview.PhotoDraweeView;

public class ExtendPhotoDraweeView extends PhotoDraweeView {

    public ExtendPhotoDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public ExtendPhotoDraweeView(Context context) {
        super(context);
    }

    public ExtendPhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendPhotoDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPhotoGifUri(Uri uri){
        // The matrix stays off until a listener callback reports that an image has been set.
        setEnableDraweeMatrix(false);
        // setOldController hands the current controller to the builder so Fresco can reuse it
        // rather than build a new one. Autoplay starts animated images as soon as they are set.
        PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder().setCallerContext(null).setUri(uri).setAutoPlayAnimations(true).setOldController(getController());
        setController(controller.setControllerListener(new BaseControllerListener<ImageInfo>() {
            @Override
            public void onIntermediateImageFailed(String id, Throwable throwable) {
                super.onIntermediateImageFailed(id, throwable);
                setEnableDraweeMatrix(false);
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                super.onFailure(id, throwable);
                setEnableDraweeMatrix(false);
            }

            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                super.onFinalImageSet(id, imageInfo, animatable);
                setEnableDraweeMatrix(true);
                // The matrix is enabled either way, but update is called only with a non-null
                // info, for example with 480 and 320 for a 480 by 320 image.
                if(imageInfo != null){
                    ExtendPhotoDraweeView.this.update(imageInfo.getWidth(), imageInfo.getHeight());
                }
            }

            @Override
            public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                super.onIntermediateImageSet(id, imageInfo);
                setEnableDraweeMatrix(true);
                if(imageInfo != null){
                    ExtendPhotoDraweeView.this.update(imageInfo.getWidth(), imageInfo.getHeight());
                }
            }
        }).build());
    }
}
