/*
 * A small preview of one layer that repaints whenever the layer reports a change through its
 * listener. A TextPresenter layer is shown as its resolved text, flattened to one spaced line and
 * centred in the padded area. Any other layer is scaled to fit the padded area, centred, and drawn
 * by the layer itself. The layer is held only weakly, so the view draws nothing once it is gone.
 */
package com.fenlazo.module.drawing.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import app.file.DeviceUtils;
import app.design.layer.TextElement;
import app.layer2.Layer;
import app.layer2.TextPresenter;

import java.lang.ref.WeakReference;

public class LayerPreView  extends View implements Layer.LayerListener {
    private StaticLayout cachedLayout;
    /**
     * Weak, so the preview does not keep a layer alive; null or cleared means nothing is drawn.
     */
    private WeakReference<Layer> layerRef;
    private void initLayer(Context context, AttributeSet attrs){
        if(android.os.Build.VERSION.SDK_INT < 23){
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }
    @Override
    public void onChanged(Layer linker, boolean byMan) {
        postInvalidate();
    }
    public LayerPreView(Context context) {
        super(context);
        initLayer(context, null);
    }

    public LayerPreView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initLayer(context, attrs);
    }

    public LayerPreView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayer(context, attrs);
    }

    @Override
    public void  onDraw(Canvas canvas){
        Layer layer = layerRef == null ? null : layerRef.get();
        if(layer != null){
            // Clip first so neither text nor layer content spills into the padding, then move the
            // origin to the padded corner.
            canvas.clipRect(getPaddingLeft(), getPaddingTop(), canvas.getWidth() - getPaddingRight(), canvas.getHeight() - getPaddingBottom());
            canvas.translate(getPaddingLeft(), getPaddingTop());
            int  vw = canvas.getWidth() - getPaddingLeft() - getPaddingRight();
            int  vh = canvas.getHeight() - getPaddingTop() - getPaddingBottom();
            if(layer instanceof TextPresenter){
                TextElement text = ((TextPresenter)layer).getContent();
                String  resolved = layer.resolveText(text.getVal());
                // Trims, drops newlines and collapses runs of spaces, so "a\n  b" becomes "a  b"
                // and then "a b". A null resolution gives an empty string.
                String  newText = resolved == null ? "" : resolved.trim().replace("\n", "").replaceAll(" +", " ");
                // The layout is rebuilt when the text or the available width changes.
                if(cachedLayout == null || !newText.equals(cachedLayout.getText()) || cachedLayout.getWidth() != vw){
                    TextPaint   p = new TextPaint(Paint.ANTI_ALIAS_FLAG);
                    p.setColor(Color.DKGRAY);
                    p.setTextSize(DeviceUtils.spToPx(12));
                    // From API 23 the text is limited to two lines with an ellipsis at the end;
                    // the older constructor sets no line limit.
                    if(Build.VERSION.SDK_INT >= 23){
                        cachedLayout = StaticLayout.Builder.obtain(newText, 0, newText.length(), p, vw).setAlignment(Layout.Alignment.ALIGN_CENTER).setEllipsize(TextUtils.TruncateAt.END).setLineSpacing(0, 1.08f).setMaxLines(2).build();
                    }else{
                        cachedLayout =  new StaticLayout(newText, p, vw,
                                Layout.Alignment.ALIGN_CENTER, 1.08f, 0, true);
                    }
                }
                // Centres vertically only when there is room. For example, vh 60 and a 32 px
                // layout shift the text down 14; taller text starts at the top and is clipped.
                if(vh > cachedLayout.getHeight()){
                    canvas.translate(0,(vh - cachedLayout.getHeight()) / 2f);
                }
                cachedLayout.draw(canvas);
            }else{
                // Scales by the smaller axis ratio so the whole content fits, then centres it
                // along the axis with spare room. The shift applies after scaling, hence the
                // division by s.
                float  sx = vw / layer.getContent().getW() ;
                float  sy = vh / layer.getContent().getH() ;
                float   s = Math.min(sx, sy);
                canvas.scale(s, s);
                if(sx > sy ){
                    canvas.translate((vw / s - layer.getContent().getW()) / 2f,0 );
                }else{
                    canvas.translate(0, (vh / s - layer.getContent().getH()) / 2f );
                }
                layer.draw(canvas, true, false, null);
            }
        }
    }
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec));
    }
    public void setLayer(Layer layer){
        // Registers this view as the layer's listener so onChanged repaints it; with null the
        // preview goes blank on the next draw.
        layerRef = layer == null ? null : new WeakReference<>(layer);
        if(layer != null){
            layer.setListener(this);
        }
        postInvalidate();
    }
}
