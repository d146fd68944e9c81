/*
 * Draws a shape element from a PathFrame loaded through RawCache for the element's URI, painting
 * each path in an index override colour or its own. On attach and on a URI change the load is
 * asynchronous, and results reach this controller as Observer on the main thread. disposable
 * tracks the load in flight, and loadBitmapShader loads synchronously when needed. detach cancels
 * the load and drops the path.
 */
package app.layer2;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.design.layer.ShapeElement;
import app.shape.PathFrame;
import app.registry.ComponentRegistry;
import app.cache.resource.impl.RawCache;

import io.reactivex.Observer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

    /**
     * SVG图层
     **/

    public class SvgController extends Layer<ShapeElement> implements Observer<Object> {
    /**
     * Non-null while an async load is pending; cleared on completion, error, value or cancel.
     */
    private io.reactivex.disposables.Disposable disposable = null;
    private PathFrame pathData;

    public SvgController(@NonNull ShapeElement content) {
        super(content);
    }

    @Override
    public void attachTo(RenderContext renderer) {
        super.attachTo(renderer);
        onRelationChanged(getContent().getUri());
    }

    @Override
    public void detach(RenderContext renderer) {
        if(disposable!=null){
            disposable.dispose();
            disposable = null;
        }
        pathData = null;
        super.detach(renderer);
    }

    @Override
    public boolean onRelationChanged(String position) {
        // The URI is stored and any pending load is cancelled before a new one starts, so a result
        // from the old URI is not applied.
        getContent().setUri(position);
        if(disposable!=null){
            disposable.dispose();
            disposable = null;
        }

        if(!TextUtils.isEmpty(position)){
            ComponentRegistry.get(RawCache.class).loadAsync(position)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(this);
        }else{
            // An empty URI clears the path and redraws an empty shape.
            pathData = null;
            invalidate(true);
        }
        return true;
    }

    @Override
    public void onComplete() {
        disposable = null;
    }

    @Override
    public void onError(@io.reactivex.annotations.NonNull Throwable e) {
        disposable = null;
    }

    @Override
    public void onNext(@io.reactivex.annotations.NonNull Object o) {
        // A value other than a PathFrame leaves the previous path in place but still triggers a
        // redraw.
        if(o instanceof PathFrame){
            pathData = (PathFrame)o;
        }
        disposable = null;
        invalidate(true);
    }

    @Override
    public void onSubscribe(@io.reactivex.annotations.NonNull io.reactivex.disposables.Disposable d) {
        // A still-live earlier subscription is disposed, so only the newest one is tracked.
        if(disposable!=null && !disposable.isDisposed()){
            disposable.dispose();
        }
        disposable = d;
    }

    public List<Integer> getIndexColors(){
        List<Integer> colors = new ArrayList<>();
        List<PathFrame.PathEntry> pathEntryList = pathData ==null? null : pathData.getPaths();
        if(pathEntryList!=null){
            ShapeElement shapeLayer = (ShapeElement) getContent();
            int count = pathEntryList.size();
            for(int i=0; i<count; i++){
                // Each path uses its override colour if one is set, else its own; the list is
                // empty when no path is loaded.
                colors.add(shapeLayer.containsIndexColor(i)? shapeLayer.getIndexColor(i) : pathEntryList.get(i).getColor());
            }
        }
        return colors;
    }

    @Override
    public void drawContent(Canvas canvas, boolean selected, ShapeElement content, Paint paint, Map<String, String> params){
        if(pathData!=null && pathData.isValid()){
            // The canvas is scaled from the path's native size to the element's: a 24x24 path in a
            // 96x48 element gets factors 4 and 2.
            canvas.scale(1f * content.getW() / pathData.getWidth(), 1f * content.getH() / pathData.getHeight());
            int count = pathData.getPaths().size();
            for (int i=0; i<count; i++) {
                PathFrame.PathEntry pathEntry = pathData.getPaths().get(i);
                setColor2(content.containsIndexColor(i)? content.getIndexColor(i) : pathEntry.getColor());
                canvas.drawPath(pathEntry.getPath(), paint);
            }
        }
    }

    @Override
    public void loadBitmapShader(ShapeElement layer) {
        super.loadBitmapShader(layer);
        // 已加载或无URI时，仅在仍有进行中的异步加载时才同步加载
        if((TextUtils.isEmpty(layer.getUri()) || pathData!=null)
                && (disposable==null || disposable.isDisposed())){
            return;
        }
        // The pending async load is cancelled before the synchronous one. A failing load is
        // ignored and leaves pathData as it was.
        if(disposable!=null && !disposable.isDisposed()){
            disposable.dispose();
            disposable = null;
        }
        try{
            Object raw = ComponentRegistry.get(RawCache.class).load(layer.getUri());
            if (raw instanceof PathFrame) pathData = (PathFrame) raw;
        }catch (Exception e){
        }
    }

    public void setIndexColor2(int index, int color){
        getContent().setIndexColor(index, color);
        invalidate(true);
    }

    public void updateUri(String raw){
        // Skips reloading when matchesContent reports that the URI is already set.
        if(matchesContent(raw)){
            return;
        }
        onRelationChanged(raw);
    }

}
