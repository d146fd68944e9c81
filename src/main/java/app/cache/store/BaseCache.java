/*
 * Defines the cache contract: subclasses supply lookup and clearing, and getOrCreate falls back to
 * building a fresh instance by reflection when the lookup misses.
 */
package app.cache.store;

import androidx.annotation.NonNull;

public abstract class BaseCache<K, V> {

    public abstract V get(@NonNull K key);

    public abstract void clear();

    /**
     * 创建
     * @param key 保存名
     * @param clazz 指定的class
     */
    public V create(K key, Class<? extends V> clazz) {
        V object = null;
        try {
            // Needs an accessible no-argument constructor, else null is returned. The base version
            // ignores the key and stores nothing.
            object = clazz.newInstance();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * 获取
     * @param key 保存名
     */
    public V getOrCreate(@NonNull K key, @NonNull Class<? extends V> clazz) {
        V object = get(key);
        if (null == object) {
            object = create(key, clazz);
        }
        return object;
    }
}
