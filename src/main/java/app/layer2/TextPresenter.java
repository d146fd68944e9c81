/*
 * Presents a text element as a canvas layer: it keeps the element's model values and the layer
 * paint in step, lays the text out through the shared text layouter and draws it through an effect
 * renderer chosen by tag. baseTextSize holds the size set by the constructor or setTextSize2,
 * while the element's own size may be refitted by recalculateSize; copy writes baseTextSize back.
 * Fonts load asynchronously: applyFont subscribes this object to the font cache, onSubscribe keeps
 * the handle, and onNext installs the typeface and redraws, while detach and loadBitmapShader
 * cancel a pending load.
 */
package app.layer2;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.cache.resource.impl.FontCache;
import app.design.layer.TextElement;
import app.drawing.SingletonCache;
import app.image2.TextLayouter;
import app.registry.ComponentRegistry;
import app.render.LayerRenderer;
import app.render.OutlineRenderer;
import app.render.ShadowRenderer;
import app.render.StrokeRenderer;
import app.style.SymbolEntry;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

public class TextPresenter extends Layer<TextElement> implements Observer<Typeface> {

    /**
     * Size the user chose; recalculateSize resets the element to it before each measurement, so
     * repeated refits start from the same value.
     */
    private float baseTextSize;
    /**
     * Handle of the font load in flight, or null when there is none; onNext, onError and
     * onComplete all clear it.
     */
    private Disposable subscription = null;

    public TextPresenter(@NonNull TextElement element) {
        super(element);
        // A size below 1 is replaced by one measured in mode 1 from the current text, before the
        // paint takes that size.
        if (element.getSize() < 1) {
            element.setSize(SingletonCache.get(TextLayouter.class).measureFontSize(1, element, resolveText(element.getVal())));
        }
        // style bits: 1 = bold, 2 = italic
        getPaint().setFakeBoldText((element.getStyle() & 1) == 1);
        // Italic is faked with a skew of -0.2, the same mapping setStyle2 applies when the style
        // changes later.
        getPaint().setTextSkewX((element.getStyle() & 2) == 2 ? -0.2f : 0);
        getPaint().setTextSize(baseTextSize = element.getSize());
        setColor2(element.getColor());
    }

    /**
     * ORs the flag into the style bits; setStyle2 then updates the paint and redraws only if the
     * bits changed.
     */
    public void addStyle(int flag) {
        setStyle2(getContent().getStyle() | flag);
    }

    @Override
    public boolean canContain(Layer layer) {
        // Accepts only text and QR code layers.
        return layer instanceof TextPresenter || layer instanceof QrCodeController;
    }

    @Override
    public TextElement copy() {
        // The copy carries the chosen base size rather than a size refitted by recalculateSize.
        TextElement content = super.copy();
        content.setSize(baseTextSize);
        return content;
    }

    @Override
    public void detach(RenderContext view) {
        if (subscription != null && !subscription.isDisposed())
            subscription.dispose();
        subscription = null;
        super.detach(view);
    }

    @Override
    public void drawContent(Canvas canvas, boolean clipped, TextElement element, Paint paint, Map<String, String> map) {
        TextLayouter layouter = SingletonCache.get(TextLayouter.class);
        // A null layout means there is nothing to draw, so the paint is left untouched.
        TextLayouter.LayoutResult result = layouter.layoutByOrientation(paint, element, resolveText(element.getVal()), 0);
        if (result == null)
            return;

        // The shadow is tinted with the text colour; clearing it otherwise stops a shadow set in
        // an earlier draw from staying on this paint.
        if (element.getShadow() != null && element.getShadow().isValid()) {
            paint.setShadowLayer(element.getShadow().getRadius(), element.getShadow().getX(), element.getShadow().getY(), element.getColor());
        } else
            paint.clearShadowLayer();

        RectF bounds = new RectF(0, 0, element.getW(), element.getH());
        // Bounds start at minus the padding on both axes, e.g. padding 4 on a 200x50 element clips
        // to (-4,-4)-(196,46).
        bounds.offset(-element.getPadding(), -element.getPadding());

        paint.setStyle(Paint.Style.FILL);
        setColor2(element.getColor());

        canvas.clipRect(bounds);
        // Moves the origin down by 0.87 of the text size, e.g. 87 px for size 100, before the
        // effect renderer draws the layout.
        canvas.translate(0, element.getSize() * 0.87f);

        createEffect(element.getEffects(), element.getEffects_val()).draw(canvas, paint, result, element.getSize());

        // Cleared after drawing so the shadow does not carry into other drawing with this paint.
        paint.clearShadowLayer();
    }

    /**
     * Stores the font on the element first, cancels any load still in flight so a late typeface
     * cannot overwrite the new choice, then either clears the typeface when there is no key or
     * starts an async load whose result arrives in onNext.
     */
    private void applyFont(SymbolEntry symbolEntry) {
        TextElement textElement = getContent();
        textElement.setFont(symbolEntry);
        if (subscription != null) {
            if (!subscription.isDisposed())
                subscription.dispose();
            subscription = null;
        }

        if (symbolEntry == null || TextUtils.isEmpty(symbolEntry.getKey())) {
            getPaint().setTypeface(null);
            invalidate(true);
            return;
        }

        FontCache fontCache = ComponentRegistry.get(FontCache.class);
        // subscribe calls onSubscribe with the new handle, which replaces subscription.
        fontCache.loadAsync(symbolEntry.getKey()).subscribe(this);
    }

    @Override
    public void onComplete() {
        subscription = null;
    }

    @Override
    public void onError(@io.reactivex.annotations.NonNull Throwable throwable) {
        subscription = null;
    }

    @Override
    public void onNext(@io.reactivex.annotations.NonNull Typeface t) {
        // The load is done once a typeface arrives, so the handle is dropped and the layer redrawn
        // with the new face.
        getPaint().setTypeface(t);
        subscription = null;
        invalidate(true);
    }

    @Override
    public void onSubscribe(@io.reactivex.annotations.NonNull Disposable disposable) {
        if (subscription != null && !subscription.isDisposed())
            subscription.dispose();
        subscription = disposable;
    }

    @Override
    public void loadBitmapShader(TextElement element) {
        super.loadBitmapShader(element);
        // When a font is set but no typeface is installed yet, or an async load is still pending,
        // that load is cancelled and the font is fetched directly, so this pass renders with the
        // right typeface.
        if (element.getFont() != null && !TextUtils.isEmpty(element.getFont().getKey()) && (getPaint().getTypeface() == null || subscription != null)) {
            if (subscription != null && !subscription.isDisposed())
                subscription.dispose();
            subscription = null;

            FontCache fontCache = ComponentRegistry.get(FontCache.class);
            getPaint().setTypeface(fontCache.load(element.getFont().getKey()));
        }
    }

    public void removeStyle(int flag) {
        // Clears the given bits, e.g. style 3 (bold and italic) minus flag 2 leaves 1, bold only.
        setStyle2(getContent().getStyle() & ~flag);
    }

    @Override
    public void release() {
        // Resets the paint to the element's current, possibly refitted, size before the base
        // release.
        getPaint().setTextSize(getContent().getSize());
        super.release();
    }

    @Override
    public boolean onRelationChanged(String text) {
        // Replaces the text, refits its size in mode 2 with a redraw, and always reports true.
        getContent().setVal(text);
        recalculateSize(2, false, true);
        return true;
    }

    /**
     * Only mode 2 refits; for non-empty text any other mode does nothing. Empty text skips
     * measuring and only redraws when asked.
     */
    private void recalculateSize(int mode, boolean wrapText, boolean redraw) {
        if (TextUtils.isEmpty(getContent().getVal())) {
            if (redraw) {
                invalidate(true);
            }
            return;
        }

        TextElement element = getContent();
        if (mode == 2) {
            float initSize = getContent().getSize();
            element.setSize(baseTextSize);
            float newSize = SingletonCache.get(TextLayouter.class).measureFontSize(2, element, resolveText(element.getVal()));
            // A result within 0.01 of the current size counts as unchanged, so the old size is
            // restored and the paint left alone; e.g. base 40 measured to 32 sets both element and
            // paint to 32.
            if (Math.abs(newSize - initSize) > 0.01) {
                element.setSize(newSize);
                getPaint().setTextSize(element.getSize());
            } else
                element.setSize(initSize);

            if (redraw) {
                invalidate(true);
            }
        }

    }

    /**
     * This and the setters below write only on a real change and then redraw; the float setters
     * treat differences up to 0.001 as equal.
     */
    public void setAlign2(int value) {
        if (value != getContent().getAlign()) {
            getContent().setAlign(value);
            invalidate(true);
        }
    }

    public void setColor4(int value) {
        if (getContent().getColor() != value) {
            getContent().setColor(value);
            setColor2(value);
            invalidate(true);
        }
    }

    public void setFont2(SymbolEntry symbolEntry) {
        // applyFont runs only when SymbolEntry.equals sees a different font, so picking the same
        // font again starts no new load.
        if (!SymbolEntry.equals(symbolEntry, getContent().getFont())) {
            applyFont(symbolEntry);
        }
    }

    public void setLetterSpacing2(float spacing) {
        if (Math.abs(getContent().getLetterSpacing() - spacing) > 0.001) {
            getContent().setLetterSpacing(spacing);
            invalidate(true);
        }
    }

    public void setLineAlign2(int value) {
        if (value != getContent().getLineAlign()) {
            getContent().setLineAlign(value);
            invalidate(true);
        }
    }

    public void setLineSpacing2(float spacing) {
        if (Math.abs(getContent().getLineSpacing() - spacing) > 0.001) {
            getContent().setLineSpacing(spacing);
            invalidate(true);
        }
    }

    public void setOrientation2(int value) {
        if (getContent().getOrientation() != value) {
            getContent().setOrientation(value);
            invalidate(true);
        }
    }

    public void setStyle2(int value) {
        if (getContent().getStyle() != value) {
            getContent().setStyle(value);
            getPaint().setFakeBoldText((value & 1) == 1);
            getPaint().setTextSkewX((value & 2) == 2 ? -0.2f : 0);
            invalidate(true);
        }
    }

    public void setTextSize2(int value) {
        // Compares against the base size, not a refitted one, and sets base and element size
        // together, which discards any refit.
        if (value != baseTextSize) {
            TextElement element = getContent();
            element.setSize(baseTextSize = value);
            getPaint().setTextSize(element.getSize());
            invalidate(true);
        }
    }

    @Override
    public void attachTo(RenderContext view) {
        super.attachTo(view);
        // Attaching starts the load for the element's current font; detach cancels it.
        applyFont(getContent().getFont());
    }

    public void updateEffectValues(HashMap map) {
        getContent().setEffects_val(map);
        invalidate(true);
    }

    public void updateEffects(String tag, HashMap map) {
        getContent().setEffects(tag);
        getContent().setEffects_val(map);
        invalidate(true);
    }

    public void updateText(String text) {
        // Goes through onRelationChanged, and so refits the size, only when matches returns false.
        if (!matches(text, false)) {
            onRelationChanged(text);
        }
    }

    public void setValue(String text) {
        // Unlike updateText, sets the text without refitting its size, and calls matches after
        // requesting the redraw.
        if (!TextUtils.equals(text, getContent().getVal())) {
            getContent().setVal(text);
            invalidate(true);
            matches(text, false);
        }
    }

    public static LayerRenderer createEffect(String s, HashMap map) {
        // Chooses a shared renderer by tag prefix, e.g. "stroke_2" gives OutlineRenderer; a null
        // or unknown tag gives the plain LayerRenderer.
        if (s == null)
            s = "";
        LayerRenderer effect;
        if (s.startsWith("stroke")) {
            effect = SingletonCache.get(OutlineRenderer.class);
        } else if (s.startsWith("pierced")) {
            effect = SingletonCache.get(StrokeRenderer.class);
        } else if (s.startsWith("highlighter")) {
            effect = SingletonCache.get(ShadowRenderer.class);
        } else {
            effect = SingletonCache.get(LayerRenderer.class);
        }
        return effect.setParams(map);
    }

}
