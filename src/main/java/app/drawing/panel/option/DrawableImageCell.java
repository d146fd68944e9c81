/*
 * Renders an image option as a square, rounded SimpleDraweeView loaded through the Fresco
 * pipeline. bindOptionView chooses the bean's icon URI, falling back to the launcher mipmap when
 * the bean or its icon is missing, and requests it decoded to a square of iconSize pixels. When
 * TransformFactory yields a transformation for the bean's param, the request also carries an
 * ImageMaskPostprocessor, which draws that transformation's output over the decoded image.
 * createOptionView builds the view that bindOptionView later fills.
 */
package app.drawing.panel.option;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.fenlazo.App;
import com.fenlazo.R;
import com.fenlazo.module.drawing.bean.option.ImageOptionSelectBean;
import com.fenlazo.module.drawing.cell.option.OptionSelectItemCell;
import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import app.file.DeviceUtils;
import transform.BitmapTransformation;
import transform.TransformFactory;

public class DrawableImageCell extends OptionSelectItemCell<ImageOptionSelectBean, SimpleDraweeView> {

    /**
     * Decode target in pixels for both width and height, converted from 120dp once per cell
     * instance.
     */
    private final int iconSize = DeviceUtils.dpToPx(120f);

    public DrawableImageCell(){
        // Runs in the constructor, so it completes before any view is bound through the Fresco
        // calls below.
        App.getInstance2().ensureInitialized();
    }
    @Override
    public void bindOptionView(SimpleDraweeView view, ImageOptionSelectBean data, int position) {

        BitmapTransformation transformation = null;

        if(data != null){
            // A null bean leaves transformation null, which selects the plain request without a
            // postprocessor.
            transformation = TransformFactory.create(data.getParam(),60);
        }
        // An empty or null icon string falls back to the launcher mipmap, so a request is always
        // built.
        Uri uri = (data == null || TextUtils.isEmpty(data.getIcon()))?UriUtil.getUriForResourceId(R.mipmap.ic_launcher): Uri.parse(data.getIcon());
        ImageRequest request;
        if(transformation == null){
            request = ImageRequestBuilder.newBuilderWithSource(uri).setResizeOptions(new ResizeOptions(iconSize,iconSize)).build();
        }else{
            // Both branches use the same resize options; only the postprocessor differs.
            request = ImageRequestBuilder.newBuilderWithSource(uri).setResizeOptions(new ResizeOptions(iconSize,iconSize)).setPostprocessor(new ImageMaskPostprocessor(transformation)).build();
        }
        PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(view.getController())
                .build();
        view.setController(controller);
    }

    @Override
    public SimpleDraweeView createOptionView(ViewGroup container) {
        // The same 3dp value serves as padding and corner radius, so the rounding matches the
        // inset.
        int padding = DeviceUtils.dpToPx(3f);
        SimpleDraweeView view = new SimpleDraweeView(container.getContext());
        view.setPadding(padding,padding,padding,padding);
        view.getHierarchy().setRoundingParams(new RoundingParams().setCornersRadius(padding));
        // A ratio of 1 makes the view's height follow its width, keeping every option tile square.
        view.setAspectRatio(1);
        return view;
    }

    /**
     * Draws the transformation's output for the source bitmap over the processed bitmap.
     */
    public static class ImageMaskPostprocessor extends BasePostprocessor {
        private final BitmapTransformation mask;
        private Paint paint;
        public ImageMaskPostprocessor(BitmapTransformation mask) {
            this.mask = mask;
        }

        @Override
        public CacheKey getPostprocessorCacheKey() {
            // A null key means the pipeline does not cache the postprocessed result; otherwise
            // results are keyed by the mask's own cache key, so different masks do not share
            // cached output.
            return mask != null ? new SimpleCacheKey(mask.getCacheKey()) : null;
        }

        @Override
        public void process(Bitmap bitmap, Bitmap sourceBitmap) {
            // The base implementation first copies the source pixels into bitmap, so the mask is
            // drawn over a copy of the original image.
            super.process(bitmap, sourceBitmap);
            if(mask != null){
                // The transformation reads the untouched source, not the copy being drawn on.
                Bitmap maskBitmap = mask.transform(sourceBitmap);
                if(maskBitmap != null){
                    // The Paint is created on the first drawn mask and reused by later process
                    // calls on this instance.
                    if(paint == null){
                        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    }
                    // Drawn at the top-left origin without scaling.
                    new Canvas(bitmap).drawBitmap(maskBitmap,0,0,paint);
                    // The mask bitmap is only needed for this draw, so it is released immediately;
                    // the check avoids recycling it twice.
                    if(!maskBitmap.isRecycled()){
                        maskBitmap.recycle();
                    }
                }
            }
        }
    }

}
