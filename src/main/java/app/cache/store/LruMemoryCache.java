/*
 * Keeps instances in a bounded android.util.LruCache, adding each object built by create so later
 * gets find it until it is evicted.
 */
package app.cache.store;

import android.util.LruCache;

import androidx.annotation.NonNull;

public class LruMemoryCache<K, V> extends BaseCache<K, V> {

    private final LruCache<K, V> cache;

    /**
     * @param maxSize lru缓存大小
     */
    public LruMemoryCache(int maxSize) {
        cache = new LruCache<>(maxSize);
    }

    @Override
    public V create(K key, Class<? extends V> clazz) {
        V object = super.create(key, clazz);
        if (null != object) {
            cache.put(key, object);
        }
        return object;
    }

    @Override
    public V get(@NonNull K key) {
        // Returns null for missing or evicted keys, as the underlying cache creates nothing
        // itself.
        return cache.get(key);
    }

    @Override
    public void clear() {
        cache.evictAll();
    }

    public LruCache<K, V> getCache() {
        return cache;
    }
}
