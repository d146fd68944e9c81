/*
 * Adapts the Cache contract to the CacheDatabase singleton, fetching the instance on every call
 * and passing keys, values and ttl through unchanged. The untimed put and getOrDefault route
 * through CacheHelper, so put(key, value) becomes put with ttl 0.
 */
package app.cache.impl;

import app.cache.api.Cache;
import app.cache.api.CacheHelper;
import data.cache.CacheDatabase;

import java.io.Serializable;

public class DbCache implements Cache {

    public DbCache() {
    }

    @Override
    public boolean contains(String key) {
        return CacheDatabase.getInstance().hasEntry(key);
    }

    @Override
    public boolean remove(String key) {
        return CacheDatabase.getInstance().deleteData(key);
    }

    @Override
    public <T extends Serializable> boolean put(String key, T value, long ttl) {
        return CacheDatabase.getInstance().putData(key, value, ttl);
    }

    @Override
    public boolean evict(boolean fullEvict) {
        // Eviction counts as successful only when clearCache reports at least one affected entry.
        return CacheDatabase.getInstance().clearCache( fullEvict) > 0;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Serializable> T get(String key) {
        // The cast is unchecked, so a caller expecting the wrong type gets a ClassCastException
        // where the result is assigned.
        return (T) CacheDatabase.getInstance().loadData(key);
    }

    @Override
    public long size() {
        return 0;
    }

    @Override
    public Serializable getOrDefault(String key, Serializable defaultVal) {
        return CacheHelper.getOrDefault(this, key, defaultVal);
    }

    @Override
    public void clear() {
    }

    @Override
    public boolean put(String key, Serializable value){
        return CacheHelper.putForever(this,key,value);
    }
}
