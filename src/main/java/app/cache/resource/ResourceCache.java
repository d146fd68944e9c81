/*
 * Loads resources identified by a string, keeps decoded values in an optional memory cache, and
 * stores the raw files under a directory for each folder. load is the entry point: it checks the
 * memory cache through get and otherwise calls loadFromDisk. loadFromDisk reuses a file named by
 * the hashed resource string, or else copies a non-HTTP URI or downloads the resource, and then
 * hands the file to the subclass's decode. Subclasses choose the folder, supply decode, and may
 * override createMemoryCache and prepareValue. loadAsync and loadAllAsync run the same load on the
 * RxJava io scheduler.
 */
package app.cache.resource;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.LruCache;

import app.core.AppContext;
import app.cache.CacheStore;
import app.device.util.StorageDirs;
import app.file.FileUtils;
import app.file.HashUtil;
import app.image3.ImageUtils;
import app.image3.ResourceConfig;
import app.log.Logger;
import app.network.RetrofitManager;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class ResourceCache<T> {

    @Nullable
    private final LruCache<String, T> memoryCache;
    @NonNull
    private final File directory;
    @NonNull
    private final String folder;

    public ResourceCache() {
        this("raw");
    }

    public ResourceCache(@NonNull String folder) {
        this.folder = folder;
        this.directory = CacheStore.getByClass(StorageDirs.class).getExternalFilesDir(AppContext.getContext(), "resource", folder);
        // createMemoryCache runs from this constructor, so an override runs before the subclass's
        // own field initialisers and must not rely on them.
        this.memoryCache = createMemoryCache();
    }

    public LruCache<String, T> createMemoryCache() {
        return null;
    }

    public T get(String key, T defaultValue) {
        return cacheValue(key, defaultValue, true);
    }

    /**
     * 内存缓存
     *
     * @param key       缓存Key
     * @param value     缓存值
     * @param getOrPush 是否是读取（没有缓存时）:true,直接返回入参；false：缓存value
     * @return 返回缓存值
     */
    public T cacheValue(String key, T value, boolean getOrPush) {
        // A null or empty key, or a missing memory cache, yields null even on a read with a
        // default, so get(key, d) returns d only when the cache exists and misses.
        if (this.memoryCache != null && (key != null && !key.isEmpty())) {
            if (getOrPush) {
                T st = this.memoryCache.get(key);
                if (st != null) {
                    // Example: if prepareValue returns null for a hit (RawCache does this for a
                    // recycled Bitmap), the entry is removed and the passed default is returned
                    // instead.
                    st = prepareValue(st);
                    if (st != null) {
                        value = st;
                    } else {
                        memoryCache.remove(key);//预处理失败时，释放缓存
                    }
                }
            } else {
                if (value == null) {
                    this.memoryCache.remove(key);
                } else {
                    this.memoryCache.put(key, value);
                }
            }
        } else {
            value = null;
        }
        return value;
    }

    public void clearMemory() {
        if (this.memoryCache != null) {
            this.memoryCache.evictAll();
        }
    }

    public T load(@NonNull String resource) {
        T result = null;
        if (resource != null && !resource.isEmpty()) {
            // Locking on the interned string makes concurrent loads of the same resource run one
            // after another, so the second caller finds the value the first stored instead of
            // fetching the file again; different resources do not block each other.
            synchronized (resource.intern()) {
                result = get(resource, null);
                if (result == null) {
                    result = this.loadFromDisk(resource);
                    if (result != null) {
                        cacheValue(resource, result, false);
                    }
                }
            }
        }
        return result;
    }

    public String toFileName(String uri) {
        return HashUtil.hash(uri);
    }

    public T loadFromDisk(String resource) {
        // The file name comes from HashUtil applied to the resource string, and an existing file
        // with that name is decoded directly without fetching.
        File target = new File(directory, toFileName(resource));
        if (!target.exists()) {
            if (resource.contains("://") && (!resource.toLowerCase().startsWith("http") && !resource.startsWith(":"))) {//外部文件、资源等
                if (!FileUtils.copyUriToFile(AppContext.getContext(), target, Uri.parse(resource))) {
                    target = null;
                }
            } else {//资源下载
                target = downloadFile(resource, target);
            }
        }
        // When a copy or download fails, target is null and the method returns null without
        // calling decode.
        return target != null ? decode(target) : null;
    }

    public abstract T decode(@NonNull File file);

    public Observable<T> loadAsync(String resource) {
        // map runs SingleLoader on the io thread, and the loader holds this cache only weakly.
        return Observable.just(resource).subscribeOn(io.reactivex.schedulers.Schedulers.io()).map(new SingleLoader<T>(this));
    }

    public Observable<List<T>> loadAllAsync(String... resource) {
        return Observable.just(resource).subscribeOn(io.reactivex.schedulers.Schedulers.io()).map(new MultiLoader<T>(this));
    }

    public String resolveUrl(@NonNull String resource) {
        return ResourceConfig.resolve(resource, folder);
    }

    public File downloadFile(@NonNull String resource, @NonNull File target) {
        // A resource that does not start with http in any case is passed through
        // ResourceConfig.resolve; if that gives no http URL, nothing is downloaded.
        String url = resource.toLowerCase().startsWith("http") ? resource : resolveUrl(resource);
        if (url == null || !url.toLowerCase().startsWith("http")) {
            return null;//无下载地址
        }
        // Downloading into a sibling .tmp file keeps target absent until the transfer succeeds, so
        // a failed download leaves no file that the next loadFromDisk would treat as cached.
        File temp = new File(target.getParent(), target.getName() + ".tmp");
        if (temp.exists()) {
            temp.delete();
        }
        try {
            temp = RetrofitManager.getInstance().downloadFile(url, temp);//下载
        } catch (Exception e) {
            Logger.error("onDownloadResourceFile Error", e);
            temp = null;
        }
        if (temp == null) {
            Logger.error("资源下载失败", url, resource);
            return null;
        } else {
            if (target.exists()) {
                target.delete();
            }
            // For a ZIP payload, the entry matching the resource string is extracted into target,
            // and a failed extraction removes any partial target.
            if (ImageUtils.matchesFileHeader(temp, "504B0304")) {//是ZIP包
                if (!ImageUtils.extractZipEntry(temp, resource, target)) {
                    if (target.exists()) {
                        target.delete();
                    }
                    target = null;
                }
                temp.delete();
            } else {
                if (!temp.renameTo(target)) {
                    // If the rename fails, the temp file itself is returned, so the caller still
                    // decodes the downloaded data.
                    target = temp;
                }
            }
        }
        return target;
    }

    /**
     * Hook applied to every memory-cache hit; returning null evicts the entry and makes the read
     * fall back to the default.
     */
    public T prepareValue(@NonNull T value) {
        return value;
    }

    public static class SingleLoader<T> implements Function<String, T> {
        private final WeakReference<ResourceCache<T>> cacheRef;

        public SingleLoader(ResourceCache<T> cache) {
            // The weak reference lets the cache be collected while a stream is pending, and apply
            // then returns null.
            this.cacheRef = new WeakReference(cache);
        }

        @Override
        public T apply(@NonNull String resource) {
            ResourceCache<T> cache = this.cacheRef.get();
            return cache != null ? cache.load(resource) : null;
        }
    }

    public static class MultiLoader<T> implements Function<String[], List<T>> {
        private final WeakReference<ResourceCache<T>> cacheRef;

        public MultiLoader(ResourceCache<T> cache) {
            this.cacheRef = new WeakReference(cache);
        }

        @Override
        public List<T> apply(@NonNull String[] resources) {
            // The list keeps one entry per input in order, with null for a resource that failed to
            // load; a null or empty array gives an empty list.
            List<T> value = new ArrayList();
            ResourceCache<T> cache = this.cacheRef.get();
            if (resources != null && resources.length > 0 && cache != null) {
                String[] names = resources;
                int count = resources.length;

                for (int index = 0; index < count; ++index) {
                    String resource = names[index];
                    value.add(cache.load(resource));
                }
            }
            return value;
        }
    }
}
