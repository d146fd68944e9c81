/*
 * Caches bitmaps and other objects in an LruCache whose limit is about one eighth of the maximum
 * heap, weighed in approximate bytes. Each put stores a CacheEntry holding a quarter of the byte
 * estimate, and sizeOf multiplies it back by four. Bitmap sizes come from getByteCount,
 * serializable sizes from a ByteCounter run, and other objects from the caller. Getters return
 * null for empty names, and getBitmap and getSerializable evict entries of the wrong type.
 */
package app.cache;

import android.graphics.Bitmap;
import android.os.Build;
import android.util.LruCache;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

public class MemoryCache {

    /**
     * size holds a quarter of the byte estimate, as set by every put method below.
     */
    public static class CacheEntry {
        public int size;
        public Object value;

        public CacheEntry(int size, Object value) {
            this.size = size;
            this.value = value;
        }
    }

    // Discards output and only counts the bytes, used to measure serialized size
    public static class ByteCounter extends OutputStream {
        public int count = 0;

        @Override
        public void write(int b) throws IOException {
            count += 1;
        }

        @Override
        public void write(byte[] bytes) throws IOException {
            count += bytes == null ? 0 : bytes.length;
        }

        @Override
        public void write(byte[] bytes, int start, int count) throws IOException {
            // The parameter shadows the field, so this.count is the running total.
            this.count += count;
        }
    }
    public static class LruObjectCache extends LruCache<String, CacheEntry> {

        public LruObjectCache(int maxSize) {
            super(maxSize);
        }

        public final Object getValue(String key) {
            final CacheEntry cache = get(key);
            return cache == null ? null : cache.value;
        }

        @Override
        public int sizeOf(String key, CacheEntry value) {
            // An entry under 4 bytes rounds to size 0 and weighs nothing against the limit.
            if (value == null || value.value == null) return 0;
            // Weight is the stored size times 4. Example: a 4,000,000-byte bitmap is stored
            // with size 1,000,000 and weighs 4,000,000.
            return value.size * 4;
        }
    }
    private static MemoryCache instance;
    private final LruObjectCache cache;

    public MemoryCache() {
        // The limit is in bytes. For example, a 512 MiB heap gives 67,108,864. Values above
        // Integer.MAX_VALUE are clamped.
        final long borderSize = Runtime.getRuntime().maxMemory() / 8;
        cache = new LruObjectCache(borderSize > Integer.MAX_VALUE ? Integer.MAX_VALUE : ((int) borderSize));
    }

    public static void release() {
        if (instance != null) {
            instance.clearAll();
            instance = null;
        }
    }

    public static MemoryCache getInstance() {
        if (null == instance) {
            instance = new MemoryCache();
        }
        return instance;
    }

    public Bitmap getBitmap(String path) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        Bitmap bitmap = null;
        try {
            bitmap = (Bitmap) getObject(path);
        } catch (Exception ignore) {
        }
        // A stored value that is not a Bitmap throws a ClassCastException that is swallowed, so it
        // is treated like a missing or recycled bitmap and its entry is removed.
        if (bitmap == null || bitmap.isRecycled()) {
            cache.remove(path);
            return null;
        }
        return bitmap;
    }

    public void clearAll() {
        cache.evictAll();
    }

    public Object getObject(String name) {
        Object value = null;
        if(name != null && !name.isEmpty()){
            CacheEntry cacheInfo = cache.get(name);
            value = cacheInfo == null ? null : cacheInfo.value;
        }
        return value;
    }

    public Object removeObject(String name) {
        Object value = null;
        if(name != null && !name.isEmpty()){
            CacheEntry cacheInfo = cache.remove(name);
            value = cacheInfo == null ? null : cacheInfo.value;
        }
        return value;
    }

    public Bitmap putBitmap(String name, Bitmap data) {
        if(name != null && !name.isEmpty()){
            if((data == null || data.isRecycled())){
                cache.remove(name);
            } else {
                // For example, a 4,000,000-byte bitmap is stored with size 1,000,000.
                int size = data.getByteCount() / 4;
                cache.put(name, new CacheEntry(size, data));
            }
        }
        return data;
    }

    public Serializable putSerializable(String name, Serializable data) {
        if (name != null && !name.isEmpty()) {
            if (data == null) {
                cache.remove(name);
            } else {
                // This fallback is used when serialization throws, for example for a value with a
                // non-serializable field.
                int size = 1024;
                ByteCounter counter = new ByteCounter();
                ObjectOutputStream out = null;
                try {
                    out = new ObjectOutputStream(counter);
                    out.writeObject(data);
                    // The count includes the stream header written by ObjectOutputStream as well
                    // as the object bytes.
                    size = counter.count;
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (null != out) {
                        try {
                            out.close();
                        } catch (IOException e) {
                        }
                    }
                }
                // For example, 1,030 serialized bytes gives size 257, which weighs 1,028.
                cache.put(name, new CacheEntry(size / 4, data));
            }
        }
        return data;
    }

    public Object putObject(String name, Object data, int size) {
        if(name != null && !name.isEmpty()){
            if(data == null){
                cache.remove(name);
            }else{
                // A size below 1 is treated as 1,024 bytes, which weighs 1,024.
                if(size < 1) {
                    size = 1024;
                }
                cache.put(name, new CacheEntry(size / 4, data));
            }
        }
        return data;
    }

    public void resizeCache(long maxSize) {
        // LruCache.resize exists from API 21. On older versions the limit stays unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final long borderSize = maxSize / 8;
            cache.resize(borderSize > Integer.MAX_VALUE ? Integer.MAX_VALUE : ((int) borderSize));
        }
    }

    public Serializable getSerializable(String name) {
        if (name != null && !name.isEmpty()) {
            try {
                // A value that is not Serializable fails the cast and its entry is removed.
                return (Serializable) getObject(name);
            } catch (Exception ignore) {
                cache.remove(name);
            }
        }
        return null;
    }

}
