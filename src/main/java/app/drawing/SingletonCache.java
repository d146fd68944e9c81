/*
 * Lazily creates one shared cache and hands out one object per key from it, using the class name
 * as the key when none is given; release clears and drops the cache so the next lookup builds a
 * fresh one.
 */
package app.drawing;

import android.text.TextUtils;

import app.cache.store.LruMemoryCache;

public class SingletonCache extends LruMemoryCache {
    private static SingletonCache instance;
    private SingletonCache(){
        super(10);
    }

    public static void release() {
        if(null!=instance){
            instance.clear();
        }
        instance=null;
    }

    public static <T> T get(Class<T> clazz){
        return getByKey(null,clazz);
    }

    public static <T> T getByKey(String key,Class<T> clazz){
        if(null==clazz){
            return null;
        }
        if(TextUtils.isEmpty(key)){
            key=clazz.getName();
        }
        if(null==instance){
            instance=new SingletonCache();
        }
        return (T) instance.getOrCreate(key,clazz);
    }
}
