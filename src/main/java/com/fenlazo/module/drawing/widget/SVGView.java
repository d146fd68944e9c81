/*
 * Loads a PathFrame from a uri through RawCache and draws each of its paths in that path's own
 * colour, scaled to fit the padded area and centred. As its own RxJava Observer, the view stores
 * the load's Disposable in onSubscribe and clears it when a value, error or completion arrives.
 * Detach cancels a running load and attach restarts it. setUri cancels the previous load before
 * starting the next.
 */
package com.fenlazo.module.drawing.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import app.registry.ComponentRegistry;
import app.cache.resource.impl.RawCache;
import app.shape.PathFrame;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

public class SVGView extends View implements Observer<Object> {

    public SVGView(Context context) {
        super(context);
    }

    public SVGView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SVGView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private String uri;
    private Disposable disposable = null;
    /**
     * Last loaded frame, drawn as it is; null after an error.
     */
    private PathFrame    svg;
    private  final Paint  paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean reloadOnAttach = false;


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

        // Cancels a pending load on detach; it starts again when the view is attached.
        if(disposable != null && !disposable.isDisposed()){
            disposable.dispose();
            reloadOnAttach = true;
        }
        disposable = null;
        super.onDetachedFromWindow();

    }

    public void setUri(String _uri) {
        // Equal uris, including two nulls, return early so a running load is kept.
        if(TextUtils.equals(_uri,uri)){
           return;
        }
        uri  = _uri;
        // A new uri replaces any reload left pending by an earlier detach.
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
        // Only PathFrame values are taken; others leave the current frame unchanged.
        if(source != null && source instanceof PathFrame ){
           this.svg =  (PathFrame)source;
            disposable = null;
            invalidate();
        }
    }
    @Override
    public void onError(@NonNull Throwable ex) {
       disposable = null;
       svg = null;
       invalidate();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    public void  onDraw(Canvas canvas){
      if(svg != null && svg.isValid()){
          paint.setStyle(Paint.Style.FILL);
          canvas.translate(getPaddingLeft(), getPaddingTop());
          int  vw = canvas.getWidth() - getPaddingLeft() - getPaddingRight();
          int  vh = canvas.getHeight() - getPaddingTop() - getPaddingBottom();
          // For example, a 300x100 area and a 100x100 frame give sx 3, sy 1 and s 1. Since sx
          // exceeds sy, the frame is centred in x by (300 / 1 - 100) / 2 = 100.
          float  sx = vw * 1.0f / svg.getWidth() ;
          float  sy = vh * 1.0f / svg.getHeight() ;
          float   s = Math.min(sx, sy);
          canvas.scale(s, s);
          if(sx > sy ){
              canvas.translate((vw / s - svg.getWidth()) / 2f,0 );
          }else{
              canvas.translate(0, (vh / s - svg.getHeight()) / 2f );
          }
          // Paths are drawn in list order, so later paths paint over earlier ones where they
          // overlap. The shared paint takes each entry's colour in turn.
          for(int i = 0, sz = svg.getPaths().size(); i < sz ; i ++){
              PathFrame.PathEntry sub = svg.getPaths().get(i);
              paint.setColor(sub.getColor());
              canvas.drawPath(sub.getPath(), paint);
          }
      }
    }
}
