/*
 * A frame layout that masks its children with a shape loaded asynchronously from a uri through
 * RawCache. setUri starts the load into a ShadeSubscriber, whose value reaches setShadeData. A
 * valid PathFrame becomes a ScalablePath that clips the children before they draw. An unrecycled
 * Bitmap is composited over the drawn children with DST_IN, so they stay visible only where the
 * bitmap is opaque. With an empty uri the children draw unmasked, and saved state keeps the uri so
 * the mask loads again on restore.
 */
package com.fenlazo.module.drawing.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.registry.ComponentRegistry;
import app.registry.WeakObserver;
import app.cache.resource.impl.RawCache;
import app.shape.PathFrame;
import app.shape.ScalablePath;

/**
 * 制作遮罩view
 */
public class MaskingView  extends FrameLayout {
    public MaskingView(@NonNull Context context) {
        super(context);
    }

    public MaskingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MaskingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    /**
     * Holds a ScalablePath, a Bitmap or null, and is set only in setShadeData or cleared on
     * detach.
     */
    private Object  shadeData;
    private Paint  paint;
    private String uri;
    /**
     * Lazily created white paint with bitmap filtering, reused for every mask bitmap draw.
     */
    private Paint getPaint(){
        if(paint == null){
            paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            paint.setColor(Color.WHITE);
        }
        return paint;
    }

    /**
     * Accepts only a valid PathFrame or an unrecycled Bitmap; anything else, including null,
     * clears the mask. Every call ends with a repaint.
     */
    private void setShadeData(Object _bitmap){
        if(_bitmap == null){
            shadeData = null;
        }else{
            if(_bitmap instanceof PathFrame){
                PathFrame   frame = (PathFrame) _bitmap;
                if(frame.isValid()){
                    setLayerType(LAYER_TYPE_NONE,null);
                    shadeData = new ScalablePath(frame);
                }else{
                    shadeData = null;
                }
            }else{
                if(_bitmap instanceof Bitmap){
                    if(!((Bitmap)_bitmap).isRecycled()){
                        setLayerType(LAYER_TYPE_SOFTWARE,null);
                        shadeData = _bitmap;
                    }else{
                        shadeData = null;
                    }
                }else{
                    shadeData = null;
                }
            }
        }
        invalidate();
    }
    /**
     * Receives loaded values for one view and applies them through applyShadeData.
     */
    static public class ShadeSubscriber extends  WeakObserver<Object, MaskingView>{

        public ShadeSubscriber(MaskingView view) {
            super(view);
        }
        @Override
        public void onValue(@io.reactivex.annotations.NonNull MaskingView view, Object value) {
            MaskingView.applyShadeData(view,value);
        }
    }

    private ShadeSubscriber shadeSubscriber;

    static public void applyShadeData(MaskingView maskingView, Object source){
        maskingView.setShadeData(source);
    }

    @Override
    public  void       dispatchDraw(Canvas canvas) {
        if(TextUtils.isEmpty(uri)){
            super.dispatchDraw(canvas);
        } else{
            // With a uri set but no mask loaded yet, nothing at all is drawn, children included.
            if(shadeData != null ){
                Paint   paint = getPaint();
                int  vw = canvas.getWidth() - getPaddingLeft() - getPaddingRight();
                int  vh = canvas.getHeight() - getPaddingTop() - getPaddingBottom();
                if(shadeData instanceof ScalablePath){
                    ((ScalablePath) shadeData).resize(vw, vh);
                    canvas.translate(getPaddingLeft(), getPaddingTop());
                    canvas.clipPath(((ScalablePath) shadeData).getPath(), Region.Op.INTERSECT);
                    canvas.translate(-getPaddingLeft(), -getPaddingTop());
                }
                super.dispatchDraw(canvas);
                if(shadeData instanceof Bitmap && !((Bitmap)shadeData).isRecycled() ){
                    // DST_IN keeps the drawn children only where the mask bitmap has alpha, and
                    // the bitmap is stretched over the whole padded area. The mode is cleared
                    // afterwards because the paint is reused.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                    canvas.drawBitmap((Bitmap) shadeData, new Rect(0,0, ((Bitmap) shadeData).getWidth(),((Bitmap) shadeData).getHeight()),
                            new RectF(getPaddingLeft(), getPaddingTop(), canvas.getWidth() - getPaddingRight(),
                                    canvas.getHeight() - getPaddingBottom()),
                            paint);
                    paint.setXfermode(null);
                }
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Clears the mask and uri and releases the subscriber, so after reattaching nothing loads
        // until setUri or a state restore supplies a uri again.
        shadeData  = null;
        uri = null;
        if(shadeSubscriber != null){
            shadeSubscriber.release();
            shadeSubscriber = null;
        }
        super.onDetachedFromWindow();
    }
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if(state instanceof Bundle){
            Bundle   bundle  = (Bundle)state;
            // Restoring the uri through setUri starts a fresh load; the wrapped parent state is
            // then handed to super.
            setUri(bundle.getString("uri"));
            state  = bundle.getParcelable("state");
        }
        super.onRestoreInstanceState(state);
    }

    @Nullable
    @Override
    public Parcelable onSaveInstanceState() {
        Bundle    bundle  = new Bundle();
        bundle.putParcelable("state", super.onSaveInstanceState());
        bundle.putString("uri", uri);
        return bundle;
    }

    public void setUri(String _uri) {
        // Equal uris are ignored. Otherwise the old subscription is disposed so the subscriber can
        // be reused, or a subscriber is created on first use.
        if(!TextUtils.equals(this.uri,_uri)){
            this.uri = _uri;
            if(shadeSubscriber != null){
               shadeSubscriber.disposeSubscription();
            }else{
                shadeSubscriber = new ShadeSubscriber(this);
            }
            // An empty uri clears the mask, and dispatchDraw then draws the children unmasked.
            if(!TextUtils.isEmpty(_uri)){
                ComponentRegistry.get(RawCache.class).loadAsync(uri).subscribe(shadeSubscriber);
            }else{
                setShadeData(null);
            }
        }

    }
}
