/*
 * Wraps an androidx LruCache so each value carries an optional expiry time. Expired entries are
 * dropped only when get, remove, snapshot or evict(false) comes across them, while the size limit
 * still evicts least recently used entries.
 */
package app.cache.store;

import androidx.collection.LruCache;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 支持过期设置的lru缓存
 * @param <K>
 * @param <V>
 */
public class ExpiringCache<K, V> {

    /**
     * Holds a value with its absolute expiry in epoch milliseconds; zero means it never expires by
     * time.
     */
    public static class CacheEntry<T> {
        public T value;
        public long expiresAt;

        /**
         * CacheEntry
         * @param ttlSeconds 存储时间，秒，0表示在lru的驱动下不会过期
         */
        public CacheEntry(T value, long ttlSeconds) {
            this.value = value;
            // For example a ttl of 60 seconds gives now plus 60000 ms; a negative ttl gives a time
            // already past, so the entry counts as expired at once.
            this.expiresAt = ttlSeconds != 0 ? (System.currentTimeMillis() + ttlSeconds * 1000L) : 0L;
        }
    }

    private final LruCache<K, CacheEntry> cache;

    public ExpiringCache(int maxSize) {
        // Without a sizeOf override every entry counts as one, so maxSize caps the number of
        // entries.
        cache = new LruCache<>(maxSize);
    }

    /**
     * 主动执行移除操作
     * @param clearAll 是否清理全部
     */
    public void evict(boolean clearAll) {
        if (clearAll) {
            cache.evictAll();
        } else {
            long currentTime = System.currentTimeMillis();
            // Iterates over the snapshot copy, so removing from the live cache inside the loop
            // does not disturb the iteration.
            Iterator<Map.Entry<K, CacheEntry>> iterator = cache.snapshot().entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<K, CacheEntry> entry = iterator.next();
                if (null == entry) {
                    continue;
                }
                CacheEntry value = entry.getValue();
                if (null == value || (value.expiresAt != 0 && value.expiresAt < currentTime)) {
                    cache.remove(entry.getKey());
                }
            }
        }
    }

    /**
     * 移除缓存
     */
    public void clear() {
        evict(true);
    }

    /**
     * 获取缓存
     * @param key key
     * @return 存储的数据
     */
    public V get(K key) {
        CacheEntry entry = cache.get(key);
        if (entry != null) {
            // Reading also marks the entry most recently used; an expired entry is removed here
            // and reported as missing.
            if (entry.expiresAt == 0 || entry.expiresAt > System.currentTimeMillis()) {
                return (V) entry.value;
            }
            cache.remove(key);
        }
        return null;
    }

    /**
     * 放缓存
     * @param key key
     * @param value 存储的数据
     * @param ttlSeconds 存储时间，单位：秒，0表示不过期
     */
    public V put(K key, V value, long ttlSeconds) {
        // A null value removes the key, since the underlying cache rejects null values.
        if (null == value) {
            cache.remove(key);
        } else {
            // Returns the new value only when it replaced an earlier entry, expired or not; a
            // first insertion returns null.
            CacheEntry old = cache.put(key, new CacheEntry(value, ttlSeconds));
            if (null != old) {
                return value;
            }
        }
        return null;
    }

    /**
     * 删除缓存
     */
    public V remove(K key) {
        CacheEntry entry = cache.remove(key);
        if (entry != null) {
            // The entry is removed either way, but an expired one yields null.
            if (entry.expiresAt == 0 || entry.expiresAt > System.currentTimeMillis()) {
                return (V) entry.value;
            }
        }
        return null;
    }

    /**
     * 调整大小
     */
    public void resize(int maxSize) {
        cache.resize(maxSize);
    }

    /**
     * 获取全部存储的数据
     */
    public Map<K, V> snapshot() {
        Map<K, V> snapshot = new LinkedHashMap<>();
        long currentTime = System.currentTimeMillis();
        Iterator<Map.Entry<K, CacheEntry>> iterator = cache.snapshot().entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<K, CacheEntry> entry = iterator.next();
            if (null == entry) {
                continue;
            }
            CacheEntry value = entry.getValue();
            // Expired entries are removed from the cache and left out of the result, which keeps
            // least-recently-used-first order.
            if (null == value || (value.expiresAt != 0 && value.expiresAt < currentTime)) {
                cache.remove(entry.getKey());
            } else {
                snapshot.put(entry.getKey(), (V) value.value);
            }
        }
        return snapshot;
    }

}
