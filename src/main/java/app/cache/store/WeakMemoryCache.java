/*
 * Holds instances through weak references in a concurrent map, so each may be reclaimed once
 * nothing else refers to it.
 */
package app.cache.store;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WeakMemoryCache<K, V> extends BaseCache<K, V> {

    private final Map<K, WeakReference<V>> refs = new ConcurrentHashMap<>();

    @Override
    public V create(K key, Class<? extends V> clazz) {
        V object = super.create(key, clazz);
        if (null != object) {
            refs.put(key, new WeakReference<>(object));
        }
        return object;
    }

    @Override
    public V get(@NonNull K key) {
        WeakReference<V> ref = refs.get(key);
        // A reclaimed object leaves its key mapped to an empty reference, so this returns null and
        // getOrCreate builds a replacement.
        return null != ref ? ref.get() : null;
    }

    @Override
    public void clear() {
        refs.clear();
    }
}
