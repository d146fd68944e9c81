/*
 * Loads a vector shape from a uri through RawCache and fills it with one colour, scaled to fit the
 * padded area and centred. The view is its own RxJava Observer: onSubscribe keeps the Disposable
 * of the running load, and onNext, onError and onComplete clear it. Detach cancels a running load
 * and attach restarts it. setUri cancels any earlier load before starting a new one.
 */
package com.fenlazo.module.drawing.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import app.registry.ComponentRegistry;
import app.cache.resource.impl.RawCache;
import app.shape.PathFrame;
import app.shape.ScalablePath;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

public class SVGSolidView extends View implements Observer<Object> {

    public SVGSolidView(Context context) {
        super(context);
    }

    public SVGSolidView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SVGSolidView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private String uri;
    /**
     * Handle of the load in flight; null when none is running.
     */
    private Disposable disposable = null;
    private boolean reloadOnAttach = false;
    /**
     * Shape from the last successful load, rescaled at draw time and cleared on error.
     */
    private ScalablePath    shape ;
    private  int color = Color.DKGRAY;
    private  final Paint  paint = new Paint(Paint.ANTI_ALIAS_FLAG);


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Set only when detach cancelled a load of the current, non-empty uri.
        if(reloadOnAttach){
            reloadOnAttach = false;
            ComponentRegistry.get(RawCache.class).loadAsync(uri).subscribe(this);
        }
    }

    @Override
    public void onDetachedFromWindow() {

        // Cancels a pending load so no result arrives after detach. uri stays set, and the
        // cancelled load starts again when the view is attached.
        if(disposable != null && !disposable.isDisposed()){
            disposable.dispose();
            reloadOnAttach = true;
        }
        disposable = null;
        super.onDetachedFromWindow();

    }

    public void setColor(int value){
        if(color == value ){
            return;
        }
        color  = value;
        invalidate();
    }

    public void setUri(String _uri) {
        // The same uri, including two nulls, is a no-op, so a running load is not restarted.
        if(TextUtils.equals(_uri,uri)){
            return;
        }
        uri  = _uri;
        // A new uri overrides any reload left pending by an earlier detach.
        reloadOnAttach = false;
        if(disposable != null){
            disposable.dispose();
            disposable = null;
        }
        if(!TextUtils.isEmpty(_uri)){
            ComponentRegistry.get(RawCache.class).loadAsync(uri).subscribe(this);
        }else{
            invalidate();
        }

    }

    @Override
    public void onSubscribe(@NonNull Disposable _d) {
        disposable = _d;
    }

    @Override
    public void  onComplete(){
        disposable = null;
    }
    @Override
    public void onNext(@NonNull Object source) {
        // Values other than PathFrame are ignored and leave the current shape in place.
        if(source != null && source instanceof PathFrame ){
            this.shape =  new ScalablePath((PathFrame)source);
            disposable = null;
            invalidate();
        }
    }
    @Override
    public void onError(@NonNull Throwable ex) {
        // A failed load blanks the view.
        disposable = null;
        shape = null;
        invalidate();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    public void  onDraw(Canvas canvas){
        if(shape != null && shape.isValid()){
            paint.setStyle(Paint.Style.FILL);
            canvas.translate(getPaddingLeft(), getPaddingTop());
            int  vw = canvas.getWidth() - getPaddingLeft() - getPaddingRight();
            int  vh = canvas.getHeight() - getPaddingTop() - getPaddingBottom();
            // Float division keeps fractional ratios. For example, a 100x200 area and a 50x50
            // shape give sx 2, sy 4 and s 2, and the else branch shifts down by (200 / 2 - 50) / 2
            // = 25 units, which is 50 px after scaling.
            float  sx = vw * 1.0f / shape.getWidth() ;
            float  sy = vh * 1.0f / shape.getHeight() ;
            float   s = Math.min(sx, sy);
            canvas.scale(s, s);
            if(sx > sy ){
                canvas.translate((vw / s - shape.getWidth()) / 2f,0 );
            }else{
                canvas.translate(0, (vh / s - shape.getHeight()) / 2f );
            }
            // The colour is applied on every draw, so setColor only needs to repaint.
            this.paint.setColor(this.color);
            canvas.drawPath(shape.getPath(),  this.paint);
        }
    }
}
