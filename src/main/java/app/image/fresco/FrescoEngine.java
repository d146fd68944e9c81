/*
 * Builds SimpleDraweeView instances from Options, loads Uris into them through Fresco controllers,
 * and supplies a zoomable full-screen viewer. Every Uri passes through redirect first, so Fresco's
 * own fetching follows the same host setting as the app's OkHttp client. Fresco is set up by the
 * first engine constructed, and pause, resume and release act on its shared image pipeline, so
 * they affect all views at once.
 */
package app.image.fresco;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import app.core.AppContext;
import app.image.ImageLoader;
import app.image.ImageViewHelper;
import app.image.LoadCallback;
import app.network.HostRedirectInterceptor;
import app.image.ViewContainer;
import cn.quavatro.image.engine.fresco.ExtendPhotoDraweeView;

/**
 * The app's ImageLoader on Fresco. Fresco runs without its native code (Java memory chunks, the
 * platform decoder), which works on devices and under the JVM alike.
 * A ratio of 10000 or more, as of 0 or less, leaves the view free; so does MAX_SIZE.
 */
public class FrescoEngine implements ImageLoader<SimpleDraweeView> {
    private static final float FREE_RATIO = 10000f;

    /**
     * The check lets several engines be built while Fresco is initialized only once per process.
     */
    public FrescoEngine() {
        if (!Fresco.hasBeenInitialized()) {
            Context context = AppContext.getContext();
            ImagePipelineConfig.Builder config = ImagePipelineConfig.newBuilder(context)
                    .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                    .setDownsampleEnabled(true);
            config.experiment().setNativeCodeDisabled(true);
            // The final false, together with setNativeCodeDisabled above, keeps Fresco from
            // loading its native libraries; no DraweeConfig is passed.
            Fresco.initialize(context, config.build(), null, false);
        }
    }

    @Override
    public SimpleDraweeView createView(@NonNull View container, int width, int height, float ratio) {
        // The shorter overloads fill in defaults (radius -1, no scale type, fade duration 0), and
        // the longest hands everything to ImageViewHelper.createView with this engine and casts
        // its result.
        return createView(container, width, height, ratio, -1);
    }

    @Override
    public SimpleDraweeView createView(@NonNull View container, int width, int height, float ratio, int radius) {
        return createView(container, width, height, ratio, radius, null);
    }

    @Override
    public SimpleDraweeView createView(@NonNull View container, int width, int height, float ratio, int radius, ImageView.ScaleType type) {
        return createView(container, width, height, ratio, radius, type, 0);
    }

    @Override
    public SimpleDraweeView createView(@NonNull View container, int width, int height, float ratio, int radius,
                                       ImageView.ScaleType type, int duration) {
        return (SimpleDraweeView) ImageViewHelper.createView(this, container, width, height, ratio, radius, type, duration);
    }

    @Override
    public SimpleDraweeView createView(@NonNull View container, @NonNull Options options) {
        Context context = container.getContext();
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(context.getResources())
                .setFadeDuration(options.getDuration());
        // Without a scale type, the hierarchy keeps Fresco's own default for the actual image.
        if (options.getScaleType() != null) {
            builder.setActualImageScaleType(toScaleType(options.getScaleType()));
        }
        if (options.getPlaceholderRes() != 0) {
            // A null scale type for the placeholder, failure or retry image becomes CENTER_CROP
            // through toScaleType.
            builder.setPlaceholderImage(options.getPlaceholderRes(), toScaleType(options.getPlaceholderScaleType()));
        }
        if (options.getErrorRes() != 0) {
            builder.setFailureImage(options.getErrorRes(), toScaleType(options.getErrorScaleType()));
        }
        if (options.getFallbackRes() != 0) {
            // The fallback resource is used as the hierarchy's retry image.
            builder.setRetryImage(options.getFallbackRes(), toScaleType(options.getFallbackScaleType()));
        }
        RoundingParams rounding = null;
        // A circle takes precedence over corner radii, and radii apply only as eight values: an x
        // and a y radius for each of the four corners.
        if (options.isCircle()) {
            rounding = RoundingParams.asCircle();
        } else if (options.getRoundCorners() != null && options.getRoundCorners().length == 8) {
            rounding = RoundingParams.fromCornersRadii(options.getRoundCorners());
        }
        // A border needs rounding params to carry it, so when there is neither a circle nor corner
        // radii, a zero-radius rounding is created for it.
        if (options.getBorderWidth() > 0) {
            rounding = (rounding == null ? RoundingParams.fromCornersRadius(0) : rounding)
                    .setBorder(options.getBorderColor(), options.getBorderWidth());
        }
        builder.setRoundingParams(rounding);
        SimpleDraweeView view = new SimpleDraweeView(context, builder.build());
        applyRatio(view, options.getRatio());
        int padding = options.getPadding();
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    private static void applyRatio(SimpleDraweeView view, float ratio) {
        if (ratio > 0 && ratio < FREE_RATIO) {
            // The aspect ratio is width divided by height, e.g. 1.5 for a 300 by 200 view.
            view.setAspectRatio(ratio);
        }
    }

    /**
     * MATRIX, CENTER_CROP and null all map to CENTER_CROP; these are the only values without a
     * case of their own.
     */
    private static ScalingUtils.ScaleType toScaleType(ImageView.ScaleType type) {
        if (type == null) {
            return ScalingUtils.ScaleType.CENTER_CROP;
        }
        switch (type) {
            case FIT_XY:
                return ScalingUtils.ScaleType.FIT_XY;
            case FIT_START:
                return ScalingUtils.ScaleType.FIT_START;
            case FIT_CENTER:
                return ScalingUtils.ScaleType.FIT_CENTER;
            case FIT_END:
                return ScalingUtils.ScaleType.FIT_END;
            case CENTER:
                return ScalingUtils.ScaleType.CENTER;
            case CENTER_INSIDE:
                return ScalingUtils.ScaleType.CENTER_INSIDE;
            default:
                return ScalingUtils.ScaleType.CENTER_CROP;
        }
    }

    @Override
    public void load(@NonNull SimpleDraweeView image, Uri url, float maxSize, boolean gif) {
        load(image, url, maxSize, gif, false);
    }

    @Override
    public void load(@NonNull SimpleDraweeView image, Uri url, float maxSize, boolean gif, boolean stop) {
        load(image, url, maxSize, gif, stop, null);
    }

    /**
     * maxSize is the ratio the callers pass for the view. stop keeps an animation on its first
     * frame. The callback gets the image's width and height through onProgress.
     */
    @Override
    public void load(@NonNull SimpleDraweeView image, final Uri url, float maxSize, boolean gif, boolean stop,
                     final LoadCallback listener) {
        // maxSize is used only as the view's aspect ratio.
        applyRatio(image, maxSize);
        // Passing the old controller lets Fresco reuse it instead of building a new one for each
        // load.
        image.setController(Fresco.newDraweeControllerBuilder()
                .setUri(redirect(url))
                .setAutoPlayAnimations(gif && !stop)
                .setOldController(image.getController())
                .setControllerListener(listener == null ? null : new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                        // The callback gets the Uri as passed, not the redirected one;
                        // String.valueOf turns a null Uri into "null".
                        if (imageInfo != null) {
                            listener.onProgress(String.valueOf(url), imageInfo.getWidth(), imageInfo.getHeight());
                        }
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        listener.onError(String.valueOf(url), throwable);
                    }
                })
                .build());
    }

    @Override
    public void display(@NonNull SimpleDraweeView container, int width, int height, Uri info) {
        // The image is decoded at the given width and height; a null Uri gives a controller with
        // no image request.
        container.setController(Fresco.newDraweeControllerBuilder()
                .setImageRequest(info == null ? null : ImageRequestBuilder.newBuilderWithSource(redirect(info))
                        .setResizeOptions(new ResizeOptions(width, height)).build())
                .setOldController(container.getController())
                .build());
    }

    /**
     * A full-screen zoomable viewer; a tap on it closes it.
     */
    @Override
    public ViewContainer getContainer() {
        // view and listener are inherited from ViewContainer; createView must run before load,
        // which uses the view it stored.
        return new ViewContainer<ExtendPhotoDraweeView>() {
            @Override
            public ExtendPhotoDraweeView createView(ViewGroup parent, int width, int height) {
                view = new ExtendPhotoDraweeView(parent.getContext());
                view.setOnClickListener(v -> {
                    // Without a listener, a tap does nothing.
                    if (listener != null) {
                        listener.onClose();
                    }
                });
                return view;
            }

            @Override
            public void load(Uri url, int width, int height, boolean gif) {
                view.setPhotoGifUri(redirect(url));
            }
        };
    }

    /**
     * Fresco fetches with its own network code, so the "poster.server" setting is applied here as the app's
     * OkHttp client applies it (app.network.HostRedirectInterceptor).
     */
    private static Uri redirect(Uri uri) {
        // Null stays null; any other Uri is rewritten as a string and parsed again.
        return uri == null ? null : Uri.parse(HostRedirectInterceptor.redirect(uri.toString()));
    }

    @Override
    public void stop() {
        // stop and pause both pause the shared pipeline, so resume undoes either one.
        Fresco.getImagePipeline().pause();
    }

    @Override
    public void pause() {
        Fresco.getImagePipeline().pause();
    }

    @Override
    public void resume() {
        Fresco.getImagePipeline().resume();
    }

    @Override
    public void release() {
        // Only the memory caches are cleared; disk caches are left as they are.
        Fresco.getImagePipeline().clearMemoryCaches();
    }
}
