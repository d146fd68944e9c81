/*
 * Shared defaults for Cache implementations: a null lookup falls back to the supplied value, and
 * an untimed put passes ttl 0.
 */
package app.cache.api;

import java.io.Serializable;

public final class CacheHelper {

    public static Serializable getOrDefault(Cache cache, String key, Serializable defaultVal) {
        Serializable value = cache.get(key);
        return value == null ? defaultVal : value;
    }
    public static boolean putForever(Cache cache, String key, Serializable value){
        return cache.put(key,value, 0L);
    }
}
