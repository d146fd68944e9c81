/*
 * Draws an image element as a bitmap, clipped by a shade mask or by rounded corners. A shade
 * string is resolved through RawCache into one of two forms. A PathFrame is wrapped in a
 * ScalablePath and clipped at draw time. A Bitmap is baked into the decoded image, so a new bitmap
 * mask forces a URI reload. The URI is resolved through UriCache and decoded in the map step of
 * the load chain, then delivered on the Android main thread to setBitmap and redraw. setBitmap,
 * the shader swaps and the bitmap draw lock the instance.
 */
package app.layer2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.cache.resource.impl.RawCache;
import app.cache.resource.impl.UriCache;
import app.design.layer.ImageElement;
import app.drawing.SingletonCache;
import app.image2.ImageCropper;
import app.image3.ImageUtils;
import app.registry.ComponentRegistry;
import app.registry.WeakObserver;
import app.shape.PathFrame;
import app.shape.ScalablePath;
import app.style.ColorTint;
import app.style.CropRect;
import app.style.ShaderSpec;
import transform.BitmapTransformation;
import transform.TransformFactory;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Map;

public class BitmapLayer<T extends ImageElement> extends Layer<T> {
    /**
     * Decoded, filtered and masked image that drawContent draws. It is owned here: setBitmap
     * recycles it when it is replaced or cleared.
     */
    private Bitmap bitmap;
    /**
     * Reused for every draw and reset each time to the full bitmap size.
     */
    private Rect srcRect;
    /**
     * URI load in progress. It is reused after its subscription is disposed, and released and
     * cleared on detach.
     */
    private BitmapLoader uriLoader;

    /**
     * Shade load in progress, with the same lifecycle as uriLoader.
     */
    private ShadeLoader shadeLoader;

    /**
     * Resolved shade: null, a ScalablePath clip or a Bitmap mask. The writers in applyShadeResult
     * and loadBitmapShader never store a raw PathFrame or a recycled bitmap.
     */
    private Object shader;

    /**
     * Crop used by the last decode. decodeBitmap fills it from the model, or with a default
     * CropRect when the model has none.
     */
    private CropRect crop;

    public BitmapLayer(@NonNull T lp) {
        super(lp);
    }

    /**
     * Ignores a change of under 0.001 on every corner. For example, 8.0 to 8.0005 neither writes
     * the model nor invalidates.
     */
    public void setRounding2(float x1, float y1, float x2, float y2) {
        float[] old = getContent().getRounding();
        if (Math.abs(x1 - old[0]) < 1e-3 &&
                Math.abs(y1 - old[1]) < 1e-3 &&
                Math.abs(x2 - old[2]) < 1e-3 &&
                Math.abs(y2 - old[3]) < 1e-3) {
            return;
        }
        getContent().setRounding(x1, y1, x2, y2);
        invalidate(false);
    }

    /**
     * TextUtils.equals treats two nulls as equal, so clearing an empty shade again starts no load.
     */
    public void setShadeIfChanged(String base64Path) {
        if (!TextUtils.equals(base64Path, getContent().getShade())) {
            setShade2(base64Path);
        }
    }

    /**
     * Installs a loaded mask. Returns true only when the caller should redraw now. False means
     * either nothing changed or a URI reload was started, and that reload redraws on its own.
     */
    public boolean applyShadeResult(Object mask) {
        
        // Same object as before, so there is nothing to swap. A missing bitmap with a URI and no
        // loader is still fetched.
        if (shader == mask) {
            if (bitmap == null && !TextUtils.isEmpty(getContent().getUri()) && uriLoader == null) {
                reloadUri(getContent().getUri());
            }
            return false;
        }

        // An old bitmap mask is baked into the current image, so leaving it requires a new decode.
        boolean needRender = shader != null &&
                shader instanceof Bitmap && !TextUtils.isEmpty(getContent().getUri());

        synchronized (this) {
            if (mask == null) {
                shader = null;
            } else if (mask instanceof PathFrame && ((PathFrame) mask).isValid()) {
                shader = new ScalablePath((PathFrame) mask);
            } else if (mask instanceof Bitmap && !((Bitmap) mask).isRecycled()) {
                shader = mask;
                needRender = !TextUtils.isEmpty(getContent().getUri());
            } else {
                // Invalid frames and recycled bitmaps count as no mask.
                shader = null;
            }
        }

        // Example: going from a bitmap mask to a path frame with a URI set reloads and returns
        // false. Going from one path frame to another while a bitmap is loaded returns true, so
        // only the clip is redrawn.
        if (needRender || (bitmap == null && !TextUtils.isEmpty(getContent().getUri()))) {
            reloadUri(getContent().getUri());
            return false;
        }

        return true;
    }

    public void setUriOnly(String uri) {
        setUriWithCrop(uri, null);
    }

    public void setUriWithCrop(String uri, CropRect rect) {
        // A non-empty URI replaces any background colour and shader, in the data and the paint.
        if (uri != null && !uri.isEmpty()) {
            getContent().setBackground(Color.TRANSPARENT);
            getContent().setShader(null);
            applyShaderPaint(null, false);
        }
        crop = null;
        // The uri goes in first: setUri drops the crop of a changed uri, so the crop is set after it.
        getContent().setUri(uri);
        getContent().setCrop(rect);
        // reloadUri disposes any pending decode before starting a new one.
        if (!matchesContent(uri) || TextUtils.equals(uri, getContent().getUri())) {
            reloadUri(uri);
        }
    }

    /**
     * The previous bitmap is recycled unless the same instance is set again. A caller must not
     * keep drawing a bitmap after replacing it here.
     */
    public synchronized void setBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            if (this.bitmap != null && !this.bitmap.isRecycled()) {
                this.bitmap.recycle();
            }
            this.bitmap = null;
        } else {
            if (this.bitmap != null && !this.bitmap.isRecycled() && this.bitmap != bitmap) {
                this.bitmap.recycle();
            }
            this.bitmap = bitmap;
        }
    }

    /**
     * Serves as both the map function (Uri to decoded Bitmap) and the subscriber of the URI chain.
     * apply returns null once getTarget yields no layer. It passes its disposable so decodeBitmap
     * can stop between stages.
     */
    public static class BitmapLoader extends WeakObserver<Bitmap, BitmapLayer> implements Function<Uri, Bitmap> {

        public BitmapLoader(BitmapLayer t) {
            super(t);
        }

        @Override
        public Bitmap apply(@io.reactivex.annotations.NonNull Uri uri) throws Exception {
            BitmapLayer target = getTarget();
            if (target != null) {
                return BitmapLayer.loadBitmapStatic(target, uri, getDisposable());
            }
            return null;
        }

        @Override
        public void onValue(@io.reactivex.annotations.NonNull BitmapLayer target, Bitmap bitmap) {
            target.setBitmap(bitmap);
            target.redraw();
        }

        @Override
        public void onError(@io.reactivex.annotations.NonNull Throwable e) {
            super.onError(e);
        }
    }

    /**
     * Redraws only when applyShadeResult did not already start a URI reload.
     */
    public static class ShadeLoader extends WeakObserver<Object, BitmapLayer> {

        public ShadeLoader(BitmapLayer t) {
            super(t);
        }

        @Override
        public void onValue(@io.reactivex.annotations.NonNull BitmapLayer target, Object mask) {
            if (target.applyShadeResult(mask)) {
                target.redraw();
            }
        }

        @Override
        public void onError(@io.reactivex.annotations.NonNull Throwable e) {
            super.onError(e);
        }
    }

    @Override
    public boolean canContain(Layer l) {
        return l instanceof BitmapLayer;
    }

    @Override
    public void attachTo(RenderContext parent) {
        super.attachTo(parent);
        // detach clears the shader, so each attach resolves the shade again.
        setShade2(getContent().getShade());
    }

    @Override
    public void detach(RenderContext parent) {
        // Releases both loaders, drops the shader and recycles the bitmap. On the next attach,
        // setShade2 leads to applyShadeResult, which reloads the URI because the bitmap is null.
        // This holds for both an empty and a non-empty shade.
        WeakObserver ul;
        ul = uriLoader;
        if (ul != null) {
            ul.release();
            uriLoader = null;
        }
        ul = shadeLoader;
        if (ul != null) {
            ul.release();
            shadeLoader = null;
        }
        shader = null;
        setBitmap(null);
        super.detach(parent);
    }

    @Override
    public void updateIndex(String k, int i) {
        // The decode size depends on the parent scale, so the "zoom" index set to 1 triggers a new
        // decode.
        if ("zoom".equals(k) && i == 1 && !TextUtils.isEmpty(getContent().getUri())) {
            reloadUri(getContent().getUri());
        }
        super.updateIndex(k, i);
    }

    /**
     * Loads a crop at content size times parent scale, then applies each filter in order, then any
     * bitmap mask. Example: content 200x100 at scale 2 requests 400x200. After each stage a
     * disposed subscription recycles the partial result and returns null. A null disposable never
     * cancels.
     */
    private Bitmap decodeBitmap(Uri uri, Disposable d) {
        if (d != null && d.isDisposed()) {
            return null;
        }

        float scale = 1.0F;
        if (getParent() != null) {
            scale = getParent().getScale();
        }
        T sl = getContent();
        Bitmap target = null;
        // Records the crop actually used, so later calls can tell that a decode happened.
        crop = sl.getCrop();
        if (crop == null) {
            crop = new CropRect();
        }
        target = uri == null ? null
                : SingletonCache.get(ImageCropper.class).loadCroppedFromUri(uri,
                sl.getContentW() * scale,
                sl.getContentH() * scale, crop);

        if (d != null && d.isDisposed()) {
            if (target != null && !target.isRecycled()) {
                target.recycle();
            }
            return null;
        }

        if (target != null && sl.isFiltesValid()) {
            for (ColorTint effect : sl.getFilters()) {
                BitmapTransformation btm = TransformFactory.create(effect.key, effect.intensity);
                // Filter keys that the factory does not know are skipped.
                if (btm == null) {
                    continue;
                }
                // Each filter takes the previous filter's output.
                target = btm.apply(target);

                if (d != null && d.isDisposed()) {
                    if (target != null && !target.isRecycled()) {
                        target.recycle();
                    }
                    return null;
                }
            }
        }

        Bitmap mask;
        // Reads the shader under the same lock as its writers. Only an unrecycled Bitmap serves as
        // a mask here; a ScalablePath is applied later, as a clip.
        synchronized (this) {
            mask = shader == null || !(shader instanceof Bitmap) ? null :
                    (((Bitmap) shader).isRecycled() ? null : (Bitmap) shader);
        }

        if (mask != null && !mask.isRecycled()) {
            target = SingletonCache.get(ImageCropper.class).applyMask(target, mask);
        }

        if (d != null && d.isDisposed()) {
            if (target != null && !target.isRecycled()) {
                target.recycle();
            }
            return null;
        }

        return target;
    }

    /**
     * Cancels any pending shade load but keeps the loader object, then starts a new async load. An
     * empty shade is applied at once as no mask.
     */
    public void setShade2(String shade) {
        getContent().setShade(shade);
        if (shadeLoader != null) {
            shadeLoader.disposeSubscription();
        } else {
            shadeLoader = new ShadeLoader(this);
        }

        if (!TextUtils.isEmpty(shade)) {
            ComponentRegistry.get(RawCache.class).loadAsync(shade).subscribe(shadeLoader);
        } else if (applyShadeResult(null)) {
            redraw();
        }

    }

    /**
     * Lets BitmapLoader reach the private decode.
     */
    public static Bitmap loadBitmapStatic(BitmapLayer target, Uri uri, Disposable d) {
        return target.decodeBitmap(uri, d);
    }

    @Override
    public T getContent() {
        return (T) super.getContent();
    }

    /**
     * Synchronous form of the async loads. Pending loads are disposed first. The shade resolves
     * through RawCache.load only when no shader is set. The URI is decoded on the calling thread,
     * with no cancellation, only when no bitmap is held.
     */
    @Override
    public void loadBitmapShader(T sl) {
        super.loadBitmapShader(sl);

        if (shader == null && !TextUtils.isEmpty(sl.getShade())) {
            if (shadeLoader != null && !shadeLoader.isDisposed()) {
                shadeLoader.disposeSubscription();
            }
            Object mask = ComponentRegistry.get(RawCache.class).load(sl.getShade());
            synchronized (this) {
                if (mask == null) {
                    shader = null;
                } else if (mask instanceof PathFrame && ((PathFrame) mask).isValid()) {
                    shader = new ScalablePath((PathFrame) mask);
                } else if (mask instanceof Bitmap && !((Bitmap) mask).isRecycled()) {
                    shader = mask;
                } else {
                    shader = null;
                }
            }
        }
        // The shade is resolved above first, because decodeBitmap reads the shader to apply a
        // bitmap mask.
        if (bitmap == null && !TextUtils.isEmpty(sl.getUri())) {
            if (uriLoader != null && !uriLoader.isDisposed()) {
                uriLoader.disposeSubscription();
            }
            Uri source = ComponentRegistry.get(UriCache.class).load(resolveText(sl.getUri()));
            Bitmap b = decodeBitmap(source, null);
            setBitmap(b);
        }
    }

    /**
     * A ScalablePath is resized to the content size and clips. Rounding applies only when there is
     * no shader at all, so a bitmap mask, already baked in, also turns rounding off.
     */
    @Override
    public void drawContent(Canvas canvas, boolean outputFlag, T contentModel, Paint paint, Map<String, String> properties) {
        if (shader != null) {
            if (shader instanceof ScalablePath) {
                ((ScalablePath) shader).resize((int) (contentModel.getContentW()),
                        (int) (contentModel.getContentH()));
                canvas.clipPath(((ScalablePath) shader).getPath(), Region.Op.INTERSECT);
            }
        } else if (contentModel.isRoundingValid()) {
            canvas.clipPath(ImageUtils.createRoundRectPathFromArray(contentModel.getContentW(), contentModel.getContentH(), contentModel.getRounding()), Region.Op.INTERSECT);
        }

        // A shader on the paint fills the content rectangle in place of the image.
        if (paint.getShader() != null) {
            canvas.drawRect(0, 0, contentModel.getContentW(), contentModel.getContentH(), paint);
        } else {
            synchronized (this) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    // source rectangle covers the whole bitmap
                    if (srcRect == null) {
                        srcRect = new Rect();
                    }
                    // Stretches the whole bitmap into content width by height. An image decoded at
                    // a larger scale is drawn down to content size.
                    srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    RectF dstRect = new RectF(0, 0, contentModel.getContentW(), contentModel.getContentH());
                    canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
                }
            }
        }
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public boolean onRelationChanged(String uri) {
        // Runs only when a decode has recorded a crop and the call comes directly rather than
        // through reloadUri. The model crop is then cleared too.
        if (crop != null) {
            T lp = getContent();
            crop = null;
            lp.setCrop(null);
        }

        T lp = getContent();
        boolean changed = !TextUtils.equals(uri, lp.getUri());
        lp.setUri(uri);

        BitmapLoader l = uriLoader;
        if (l != null) {
            l.disposeSubscription();
        } else {
            l = uriLoader = new BitmapLoader(this);
        }
        // A non-empty URI decodes asynchronously, and clears the shader spec only when it is a new
        // one (setUriWithCrop clears it itself), so a reload keeps a tint. An empty URI clears the
        // bitmap at once. Always returns true.
        if (!TextUtils.isEmpty(uri)) {
            if (changed) {
                lp.setShader(null);
            }
            // The decode runs in the map step, and onValue receives the result on the Android main
            // thread.
            ComponentRegistry.get(UriCache.class).loadAsync(
                            resolveText(uri))
                    .map(l)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(l);
        } else {
            lp.setCrop(null);
            setBitmap(null);
            invalidate(true);
        }
        return true;
    }

    public boolean reloadUri(String uri) {
        // Nulls the crop field first, so the check in onRelationChanged is skipped. The model crop
        // just set by setUriWithCrop therefore survives the reload.
        crop = null;
        return onRelationChanged(uri);
    }

    /**
     * An empty key clears all filters. Otherwise the list holds just that one tint.
     */
    public void setFilter(String key, int intensity) {
        ArrayList<ColorTint> list = TextUtils.isEmpty(key) ? null : new ArrayList<ColorTint>();
        if (list != null) {
            list.add(new ColorTint(key, intensity));
        }
        setFilters2(list);
    }

    /**
     * Filters are baked in at decode time, so every change reloads the image.
     */
    public void setFilters2(ArrayList<ColorTint> list) {
        getContent().setFilters(list);
        reloadUri(getContent().getUri());
    }

    /**
     * A null or "color" spec only needs a repaint. Any other spec replaces the image: the
     * background becomes transparent, and reloadUri(null) clears the crop and recycles the bitmap.
     */
    @Override
    public void setShader(ShaderSpec shader) {
        super.setShader(shader);
        if (shader == null || "color".equals(shader.getType())) {
            invalidate(true);
        } else {
            getContent().setBackground(Color.TRANSPARENT);
            reloadUri(null);
        }
    }

    @Override
    public void setBackground2(int i) {
        super.setBackground2(i);
        // A non-transparent colour wins over both the paint shader and the image, and clears them.
        if (i != Color.TRANSPARENT) {
            applyShaderPaint(null, false);
            reloadUri(null);
        }
    }

    @Override public boolean isCacheable() {
        return false;
    }
}
