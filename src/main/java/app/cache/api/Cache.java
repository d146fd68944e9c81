/*
 * Key-value contract for Serializable values with an optional time-to-live, membership checks,
 * removal, eviction and a size query, implemented by each cache tier.
 */
package app.cache.api;

import java.io.Serializable;

public interface Cache {
    boolean contains(String key);

    boolean remove(String key);
    void clear();
    <T extends Serializable> boolean put(String key, T value, long ttl);
    boolean put(String key, Serializable value);

    boolean evict(boolean fullEvict);

    <T extends Serializable> T get(String key);

    <T extends Serializable> T getOrDefault(String key, T defaultVal);

    long size();
}
