/*
 * Holds one lazily created LRU cache of objects keyed by string, with the class name as the
 * default key. getByKey creates the instance on first use, and releaseInstance clears and drops it
 * so the next lookup starts empty.
 */
package app.cache;

import android.text.TextUtils;

import app.cache.store.LruMemoryCache;

/**
 * 单一实例的对象容器，按key（默认为类名）区分缓存的对象。
 */
public class CacheStore extends LruMemoryCache<String, Object> {
    private static CacheStore instance = null;

    private CacheStore() {
        super(10);
    }

    public static void releaseInstance(){
        if(instance!=null) instance.clear();
        instance = null;
    }

    public static <T> T getByClass(Class<T> cls){
        return getByKey(null,cls);
    }

    public static <T> T getByKey(String key, Class<T> cls){
        if(cls ==null) return null;
        if(TextUtils.isEmpty(key)){
            key = cls.getName();
        }
        if (instance == null) {
            instance = new CacheStore();
        }
        return (T) instance.getOrCreate(key,cls);
    }
}
