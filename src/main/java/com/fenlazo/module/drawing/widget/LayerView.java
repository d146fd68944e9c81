/*
 * Shows one layer built from an app.layer.Layer through LayerUtils.createController, scaled to fit
 * the padded area and centred along the axis with spare room. The view holds the controller
 * strongly and is its listener, so every reported change repaints the view.
 */
package com.fenlazo.module.drawing.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import app.layer2.Layer;
import app.layer2.LayerUtils;

public class LayerView extends View implements Layer.LayerListener{
    private Layer layer;
    private void init(Context context, AttributeSet attrs) {
        if(android.os.Build.VERSION.SDK_INT < 23){
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    public void onChanged(Layer linker, boolean byMan) {
        // Uses postInvalidate, so change reports need not arrive on the UI thread.
        postInvalidate();
    }

    public LayerView(Context context) {
        super(context);
        init(context, null);
    }

    public LayerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public LayerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @Override
    public void  onDraw(Canvas canvas){
        // Nothing is drawn until setLayer yields a controller that has content.
        if(layer != null && layer.getContent() != null){
            canvas.translate(getPaddingLeft(), getPaddingTop());
            int  vw = canvas.getWidth() - getPaddingLeft() - getPaddingRight();
            int  vh = canvas.getHeight() - getPaddingTop() - getPaddingBottom();
            float  sx = vw / layer.getContent().getW() ;
            float  sy = vh / layer.getContent().getH() ;
            float   s = Math.min(sx, sy);
            canvas.scale(s, s);
            // When sx exceeds sy the spare room is horizontal, so the content is centred in x;
            // otherwise it is centred in y. Offsets are divided by s because they apply after
            // scaling.
            if(sx > sy ){
                canvas.translate((vw / s - layer.getContent().getW()) / 2f,0 );
            }else{
                canvas.translate(0, (vh / s - layer.getContent().getH()) / 2f );
            }
            layer.draw(canvas, true, false,null);
        }
    }
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the sizes the parent offers, whatever their mode, so the view fills whatever space
        // it is given.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec));
    }
    public void setLayer(app.layer.Layer _layer){
        layer =  LayerUtils.createController(_layer);
        if(layer != null) {
            layer.attachTo(null);
            layer.setListener(this);
        }
        // Unlike the postInvalidate in onChanged, invalidate must be called on the UI thread.
        invalidate();
    }


}
