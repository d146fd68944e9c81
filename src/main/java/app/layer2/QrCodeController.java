/*
 * Draws a QR code element: on each draw the resolved text is encoded with ZXing, drawn through a
 * path renderer chosen by the element's effect, and topped by a centred logo bitmap. The logo
 * loads asynchronously through LogoLoader on attach, on a logo URI change or on a "zoom" index
 * update, and synchronously in loadBitmapShader. setLogoBitmap recycles the bitmap it replaces,
 * and detach cancels loading and recycles the current one. The setters change the element and
 * invalidate only when the value differs.
 */
package app.layer2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.device.util.ImageCompressor;
import app.drawing.SingletonCache;
import app.design.layer.QrCodeElement;
import app.qrcode.render.QrPathRenderer;
import app.qrcode.render.SmoothQrPathRenderer;
import app.registry.ComponentRegistry;
import app.registry.WeakObserver;
import app.cache.resource.impl.UriCache;

import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;

import io.reactivex.functions.Function;

import java.util.HashMap;
import java.util.Map;

public class QrCodeController extends Layer<QrCodeElement> {

    /**
     * Reused across loads: loadLogo disposes its previous subscription before subscribing again,
     * and detach or loadBitmapShader may release it.
     */
    private LogoLoader logoLoader;
    /**
     * Encoder hints, with the character set fixed to UTF-8 so non-ASCII text is encoded as UTF-8
     * bytes.
     */
    private final Map<EncodeHintType, Object> hints = new HashMap<>();
    private Bitmap logoBitmap;

    public QrCodeController(@NonNull QrCodeElement qrCodeLayer) {
        super(qrCodeLayer);
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
    }

    @Override
    public void attachTo(RenderContext renderer) {
        super.attachTo(renderer);
        if(!TextUtils.isEmpty(getContent().getLogo_uri())) {
            loadLogo(getContent().getLogo_uri());
        }
    }

    @Override
    public void detach(RenderContext renderer) {
        if(this.logoLoader != null){
            this.logoLoader.release();
            this.logoLoader = null;
        }
        if(logoBitmap!=null && !logoBitmap.isRecycled()){
            logoBitmap.recycle();
            logoBitmap = null;
        }
        super.detach(renderer);
    }

    @Override
    public boolean onRelationChanged(String position){
        // The position string becomes the QR text, and the code is redrawn.
        getContent().setVal(position);
        invalidate(true);
        return true;
    }

    public void updateVal(String val){
        // Skips the update when matchesContent reports that the value is already in place.
        if(matchesContent(val)){
            return;
        }
        onRelationChanged(val);
    }

    @Override
    public boolean canContain(Layer layer) {
        return layer instanceof TextPresenter || layer instanceof QrCodeController;
    }

    @Override
    public void updateIndex(String key, int index) {
        // A "zoom" update with index 1 reloads the logo, because decodeLogoUri sizes the bitmap
        // from the parent's current scale.
        if("zoom".equals(key) && index==1
                && !TextUtils.isEmpty(getContent().getLogo_uri())){
            loadLogo(getContent().getLogo_uri());
        }
        super.updateIndex(key, index);
    }

    @Override
    public void drawContent(Canvas canvas, boolean selected, QrCodeElement content, Paint paint, Map<String, String> params) {
        // Widths below one unit draw nothing.
        if(content.getContentW()<1f){
            return;
        }
        ByteMatrix byteMatrix = null;
        try {
            // The text passes through resolveText first. An encoding failure is printed and leaves
            // the matrix null, so nothing is drawn.
            byteMatrix = Encoder.encode(resolveText(content.getVal()), toErrorCorrection(content.getLevel()), hints).getMatrix();
        } catch (WriterException e) {
            e.printStackTrace();
        }
        if (byteMatrix == null) {
            return;
        }
        setColor2(content.getColor());
        QrPathRenderer qrPathRenderer = createEffect(content.getEffects(), content.getEffects_val());
        qrPathRenderer.draw(canvas, paint, byteMatrix, content.getContentW(), 3);
        drawLogo(canvas, selected, content, paint);
    }

    private QrPathRenderer createEffect(@NonNull String effects, int effectsVal){
        QrPathRenderer effect;
        // "spot" picks the smooth renderer and anything else picks the plain one; either is
        // obtained from SingletonCache and given this element's roundness on every call.
        if("spot".equals(effects)){
            effect = SingletonCache.get(SmoothQrPathRenderer.class);
        }else{
            effect = SingletonCache.get(QrPathRenderer.class);
        }
        return effect.setRoundness(effectsVal);
    }

    private ErrorCorrectionLevel toErrorCorrection(@NonNull String level) {
        // "h", "l" and "m" map to the matching level; any other string gives Q.
        if ("h".equals(level)) {
            return ErrorCorrectionLevel.H;
        } else if ("l".equals(level)) {
            return ErrorCorrectionLevel.L;
        } else if ("m".equals(level)) {
            return ErrorCorrectionLevel.M;
        } else {
            return ErrorCorrectionLevel.Q;
        }
    }

    @Override
    public void loadBitmapShader(QrCodeElement content) {
        super.loadBitmapShader(content);
        if(!TextUtils.isEmpty(content.getLogo_uri())) {
            // Loads synchronously when there is no logo yet or an async load is still running; the
            // running load is released first.
            if (this.logoBitmap == null
                    || (logoLoader != null && !logoLoader.isDisposed())) {
                if(this.logoLoader != null && !logoLoader.isDisposed()){
                    this.logoLoader.release();
                    this.logoLoader = null;
                }
                UriCache cacheService = ComponentRegistry.get(UriCache.class);
                setLogoBitmap(decodeLogoUri(cacheService.load(resolveText(content.getLogo_uri()))));
            }
        }
    }

    private Bitmap decodeLogoUri(Uri uri){
        if(uri==null) return null;
        float scale = getParent() != null ? getParent().getScale() : 1f;
        // The logo is decoded as a square a third of the content width in screen pixels, so width
        // 300 at scale 2 gives 200 px; quality 80 and PNG are passed to the compressor.
        int sizePx = (int)(getContent().getContentW()/3f * scale);
        return SingletonCache.get(ImageCompressor.class).loadBitmap(uri, sizePx, sizePx, 80, Bitmap.CompressFormat.PNG);
    }

    public boolean loadLogo(final String logoUri){
        // The URI is stored before loading starts, so a later setVal2 with the same value is
        // ignored.
        getContent().setLogo_uri(logoUri);
        if(this.logoLoader!=null){
            this.logoLoader.disposeSubscription();
        }
        else{
            this.logoLoader = new LogoLoader(this);
        }
        if(!TextUtils.isEmpty(logoUri)){
            // The map step decodes the URI through LogoLoader before observeOn, and the same
            // LogoLoader then applies the bitmap on the Android main thread.
            ComponentRegistry.get(UriCache.class).loadAsync(resolveText(logoUri))
                    .map(this.logoLoader)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(this.logoLoader);
        }
        else{
            // An empty URI clears and recycles the current logo, then redraws.
            setLogoBitmap(null);
            invalidate(true);
        }
        return true;
    }

    public static Bitmap decodeLogo(QrCodeController thiz, Uri uri){
        return thiz.decodeLogoUri(uri);
    }

    /**
     * Holds the controller through WeakObserver and acts as both the decode function and the
     * subscriber. getTarget may return null, and then apply returns null without decoding.
     */
    public static class LogoLoader extends WeakObserver<Bitmap, QrCodeController> implements Function<Uri, Bitmap> {

        public LogoLoader(QrCodeController thiz) {
            super(thiz);
        }

        @Override
        public void onValue(@io.reactivex.annotations.NonNull QrCodeController qrCodeController, Bitmap value) {
            // Setting the bitmap recycles the previous one, then the controller redraws.
            qrCodeController.setLogoBitmap(value);
            qrCodeController.invalidate(true);
        }

        @Override
        public void onError(@io.reactivex.annotations.NonNull Throwable error) {
            super.onError(error);
        }

        @Override
        public Bitmap apply(@io.reactivex.annotations.NonNull Uri rawId) throws Exception {
            QrCodeController thiz = getTarget();
            if(thiz != null) {
                return decodeLogo(thiz, rawId);
            }
            return null;
        }
    }

    private void drawLogo(Canvas canvas, boolean selected, QrCodeElement qrStruct, Paint paint) {
        if (!TextUtils.isEmpty(qrStruct.getLogo_uri()) && logoBitmap != null && !logoBitmap.isRecycled()){
            //--计算LOGO尺寸
            float w = qrStruct.getContentW();
            // The logo edge is logo_size percent of the width, clamped to 3..30; width 300 with
            // logo_size 50 gives 90.
            float logoSize = Math.max(3, Math.min(30, qrStruct.getLogo_size())) * w / 100;
            //--绘制logo
            Rect logoRect = new Rect(0, 0, logoBitmap.getWidth(), logoBitmap.getHeight());
            RectF logoRectF = new RectF();
            // The longer bitmap side gets logoSize and the other side keeps the aspect ratio,
            // centred at w/2. A 200x100 bitmap with logoSize 90 at w 300 spans 105..195 across and
            // 127.5..172.5 down.
            if (logoRect.width() > logoRect.height()) {// 宽图处理
                logoRectF.left = w / 2 - logoSize / 2;
                logoRectF.right = w / 2 + logoSize / 2;
                logoRectF.top = w / 2 - logoSize * logoRect.height() / logoRect.width() / 2;
                logoRectF.bottom = w / 2 + logoSize * logoRect.height() / logoRect.width() / 2;
            } else if (logoRect.width() < logoRect.height()) {// 长图处理
                logoRectF.left = w / 2 - logoSize * logoRect.width() / logoRect.height() / 2;
                logoRectF.right = w / 2 + logoSize * logoRect.width() / logoRect.height() / 2;
                logoRectF.top = w / 2 - logoSize / 2;
                logoRectF.bottom = w / 2 + logoSize / 2;
            } else {// 方形图处理
                logoRectF.left = w / 2 - logoSize / 2;
                logoRectF.top = w / 2 - logoSize / 2;
                logoRectF.right = w / 2 + logoSize / 2;
                logoRectF.bottom = w / 2 + logoSize / 2;
            }

            canvas.drawBitmap(logoBitmap, logoRect, logoRectF, paint);
        }
    }

    /**
     * Synchronized on the controller. A null argument recycles and clears the current bitmap;
     * otherwise the outgoing bitmap is recycled unless it is already recycled or is the same
     * instance.
     */
    public synchronized void setLogoBitmap(Bitmap logoBitmap) {
        if(logoBitmap == null){
            if(this.logoBitmap!=null){
                this.logoBitmap.recycle();
            }
            this.logoBitmap = null;
        }
        else {
            if(this.logoBitmap!=null && !this.logoBitmap.isRecycled() && this.logoBitmap!=logoBitmap){
                this.logoBitmap.recycle();
            }
            this.logoBitmap = logoBitmap;
        }
    }

    public void setVal2(String val){
        // Compares against, and loads, the logo URI, not the QR text.
        if(!TextUtils.equals(val, getContent().getLogo_uri())) {
            loadLogo(val);
        }
    }

    public void setLevel2(String level){
        if(!TextUtils.equals(level, getContent().getLevel())){
            getContent().setLevel(level);
            invalidate(true);
        }
    }

    public void setLogoSize(int logoSize){
        if(logoSize!=getContent().getLogo_size()){
            getContent().setLogo_size(logoSize);
            invalidate(true);
        }
    }

    public void setEffectsVal(int effectsVal){
        if(effectsVal != getContent().getEffects_val()){
            getContent().setEffects_val(effectsVal);
            invalidate(true);
        }
    }

    public void setEffects2(String effects){
        if(!TextUtils.equals(effects, getContent().getEffects())){
            getContent().setEffects(effects);
            invalidate(true);
        }
    }

    public void setColor3(int color){
        if(color!= getContent().getColor()){
            getContent().setColor(color);
            invalidate(true);
        }
    }

}
