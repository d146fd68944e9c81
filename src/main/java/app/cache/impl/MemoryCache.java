/*
 * Layers an optional in-memory ExpiringCache over a required backing Cache, reading memory first
 * and falling back to the backing tier. Writes and removals update memory at once. The
 * backing-tier work runs inline when called off the main thread and is handed to TaskExecutor when
 * called from it. writeDisk reconciles memory with the outcome of the backing put, and
 * putToDiskAndMemory does the same work synchronously.
 */
package app.cache.impl;

import android.os.Looper;

import app.image3.ImageUtils;
import app.cache.api.Cache;
import app.cache.api.CacheHelper;
import app.cache.store.ExpiringCache;
import app.cache.TaskExecutor;

import java.io.Serializable;

public class MemoryCache implements Cache {

    /**
     * Null when capacity is zero or negative; every memory step is then skipped.
     */
    private  final ExpiringCache<String, Serializable> memoryCache;
    private  final Cache diskCache;


    public MemoryCache( int capacity,Cache diskCache) {
        // Refuses a null backing tier or another MemoryCache, so a MemoryCache is never backed
        // directly by another.
        if(diskCache==null||diskCache instanceof MemoryCache){
            throw new RuntimeException("DiskCache is null or cache instanceof ExecutorCache");
        }
        this.memoryCache = capacity > 0 ? new ExpiringCache<String, Serializable>( capacity) : null;
        this.diskCache = diskCache;
    }




    @Override
    public boolean contains(String key) {
        if (memoryCache != null && memoryCache.get(key) != null) {
            return true;
        }
        if (null != diskCache) {
            return diskCache.contains(key);
        }
        return false;
    }

    @Override
    public boolean remove(String key) {
        if (key == null || key.isEmpty()) {
            return false;
        }
        if (null != memoryCache) {
            memoryCache.remove(key);
        }
        Runnable task = () -> removeDiskEntry(key);
        if (Looper.myLooper() != Looper.getMainLooper()) {
            task.run();
        } else {
            TaskExecutor.getInstance().runInBackground(task);
        }
        // Reports true before the backing removal finishes when called from the main thread.
        return true;
    }

    @Override
    public void clear() {
        // Clears only memory; backing entries stay and remain readable through get.
        if (memoryCache != null) {
            memoryCache.clear();
        }
    }

    @Override
    public <T extends Serializable> boolean put(String key, T value, long ttl) {
        if (key == null || key.isEmpty()) {
            return false;
        }
        // Memory holds the ImageUtils.deepCopy result, not the caller's object; a null value skips
        // the copy and leads writeDisk to remove the key.
        Serializable data = value == null ? null : ImageUtils.deepCopy(value);
        if (null != memoryCache) {
            memoryCache.put(key, data, ttl);
        }
        final Serializable memData = data;
        // disk work runs inline off the main thread, otherwise in the background
        Runnable task = () -> writeDisk(memData, key, value, ttl);
        if (Looper.myLooper() != Looper.getMainLooper()) {
            task.run();
        } else {
            TaskExecutor.getInstance().runInBackground(task);
        }
        // True even if the backing write later fails; writeDisk then drops the memory entry.
        return true;
    }

    @Override
    public boolean evict(boolean fullEvict) {
        if (memoryCache != null) {
            memoryCache.clear();
        }
        Runnable task = () -> evictDiskCache(fullEvict);
        if (Looper.myLooper() != Looper.getMainLooper()) {
            task.run();
        } else {
            TaskExecutor.getInstance().runInBackground(task);
        }
        return true;
    }

    private void evictDiskCache(boolean evictAll) {
        diskCache.evict(evictAll);
    }

    public Cache getDiskCache() {
        return diskCache;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Serializable> T get(String key) {
        if (key == null || key.isEmpty()) {
            return null;
        }
        Serializable data = null;
        if (memoryCache != null) {
            data = memoryCache.get(key);
        }
        if (data == null) {
            // Backing-tier hits are returned without being copied into memory.
            data = diskCache.get(key);
        }
        return (T) data;
    }

    public Serializable popEntry(String key) {
        if (key == null || key.isEmpty()) {
            return null;
        }
        Serializable data = null;
        if (memoryCache != null) {
            // Removing from memory first consumes a memory hit; the backing entry is then removed
            // as well, so the key is gone from both tiers.
            data = memoryCache.remove(key);
        }
        if (data == null) {
            data = diskCache.get(key);
        }
        Runnable task = () -> removeDiskEntryAfterRead(key);
        if (Looper.myLooper() != Looper.getMainLooper()) {
            task.run();
        } else {
            TaskExecutor.getInstance().runInBackground(task);
        }
        return data;
    }

    private void removeDiskEntry(String key) {
        diskCache.remove(key);
    }

    private void removeDiskEntryAfterRead(String key) {
        diskCache.remove(key);
    }

    private void writeDisk(final Serializable data, final String key, Serializable value, long ttl) {
        // data is null only when put received a null value, which deletes the key from both tiers.
        if (data == null) {
            diskCache.remove(key);
            if (memoryCache != null) {
                memoryCache.remove(key);
            }
        } else if (diskCache.put(key, data != null ? data : value, ttl)) {
            if (memoryCache != null) {
                // A successful backing write re-puts the same copy in memory, restoring it if it
                // was removed while the write was pending.
                memoryCache.put(key, data, ttl);
            }
        } else {
            // On failure the key is dropped from memory, so memory does not keep a value the
            // backing tier failed to store.
            if (memoryCache != null) {
                memoryCache.remove(key);
            }
        }
    }
    /**
     * Runs on the calling thread, whichever it is, and stores value as given, without a copy.
     * putToMemory false removes any memory entry so later gets read the backing tier. The result
     * is false only for an empty key or a failed backing put.
     */
    public <T extends Serializable> boolean putToDiskAndMemory(String key, T value, long ttl, boolean putToMemory) {
        if(key==null||key.isEmpty()){
            return false;
        }
        if (value == null) {
            diskCache.remove(key);
            if (memoryCache != null) {
                memoryCache.remove(key);
            }
        } else if (diskCache.put(key, value, ttl)) {
            if (memoryCache != null) {
                if(putToMemory) {
                    memoryCache.put(key, value, ttl);
                }else{
                    memoryCache.remove(key);
                }
            }
        } else {
            if (memoryCache != null) {
                memoryCache.remove(key);
            }
            return false;
        }
        return true;
    }

    @Override
    public long size() {
        return diskCache.size();
    }

    @Override
    public Serializable getOrDefault(String key, Serializable defaultVal) {
        return CacheHelper.getOrDefault(this, key, defaultVal);
    }

    @Override
    public boolean put(String key, Serializable value){
        return CacheHelper.putForever(this,key,value);
    }
}
