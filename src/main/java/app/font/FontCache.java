/*
 * Loads typefaces from the asset files fonts/<name>.ttf, keeps them in a map held by a lazily
 * created singleton, and applies them to TextViews. applyTypeface sets a cached face at once.
 * Otherwise it loads on the RxJava io scheduler through FontLoader and hands the result to
 * FontTarget on the main thread. preload and preloadAsync fill the map ahead of time. clearCache
 * empties the map and drops the instance, so the next getInstance starts with an empty one.
 */
package app.font;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.widget.TextView;

import app.core.AppContext;
import app.net.observer.WeakRefObserver;

import io.reactivex.Observable;

import io.reactivex.functions.Function;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FontCache {
    private static FontCache instance;
    /**
     * Keyed by the bare font name. It is a concurrent map because io and preload threads write to
     * it while applyTypeface reads it on the caller's thread.
     */
    private Map<String, Typeface> typefaces;
    private FontCache(){
        this.typefaces=new ConcurrentHashMap<>();
    }
    /**
     * Runs in the map step and goes through getInstance, so after clearCache it fills the new
     * instance rather than the one that started the load.
     */
    public static class FontLoader implements Function<String, Typeface> {
        @Override
        public Typeface apply(@io.reactivex.annotations.NonNull String s) throws Exception {
            return FontCache.getInstance().loadTypeface(s);
        }
    }
    public static class FontTarget extends WeakRefObserver<TextView, Typeface> {
        public FontTarget(TextView ref) {
            super(ref);
        }

        @Override
        public void onRefNext(@io.reactivex.annotations.NonNull TextView textView, Typeface typeface) {
            if(typeface!=null){
                textView.setTypeface(typeface);
            }
        }

        /**
         * In RxJava 2 a null returned by the map step becomes an error, so a font that fails to
         * load ends here and the view keeps its current face.
         */
        @Override
        public void onRefError(@io.reactivex.annotations.NonNull TextView ref, Throwable e) {

        }
    }

    public static void clearCache(){
        if(FontCache.instance!=null){
            FontCache.instance.typefaces.clear();
            FontCache.instance=null;
        }
    }

    public static FontCache getInstance(){
        if(FontCache.instance==null){
            FontCache.instance=new FontCache();
        }
        return FontCache.instance;
    }

    private void preloadOnThread(String[] names) {
        this.preload(names);
    }

    public void preloadAsync(String...names){
        if(names==null || names.length<1){
            return;
        }
        new Thread(()-> preloadOnThread(names)).start();
    }

    public void preload(String...names){
        if(names==null || names.length<1){
            return;
        }
        for(String name:names){
            this.loadTypeface(name);
        }
    }

    /**
     * Exceptions from createFromAsset are caught and return null without caching, so a missing
     * font is tried again on each call. For the name "title" the path read is fonts/title.ttf.
     */
    public Typeface loadTypeface(String name){
        if(TextUtils.isEmpty(name)){
            return null;
        }
        Typeface typeface;
        synchronized (name){
            if(this.typefaces.containsKey(name)){
                return this.typefaces.get(name);
            }
            try {
                typeface=Typeface.createFromAsset(AppContext.getContext().getAssets(),"fonts/"+name+".ttf");
                if(typeface==null){
                    return null;
                }
                this.typefaces.put(name,typeface);
            }catch (Exception e){
                return null;
            }
        }
        return typeface;
    }

    public void applyTypeface(TextView textView,String name){
        if(textView==null || TextUtils.isEmpty(name)){
            return;
        }
        if(this.typefaces.containsKey(name)){
            textView.setTypeface(this.typefaces.get(name));
        }else {
            Observable.just(name)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .map(new FontLoader())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new FontTarget(textView));
        }
    }
    /**
     * Loads on the calling thread, reading the asset if the font is not cached. When loading fails
     * it passes null to setTypeface.
     */
    public void applyTypefaceNow(TextView textView,String name){
        if(textView==null){
            return;
        }
        textView.setTypeface(this.loadTypeface(name));
    }
}
