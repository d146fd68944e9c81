/*
 * Adds up the bytes held by the image pipeline's main disk cache, the app's internal cache
 * directory and, when external storage is usable, the external cache directory. The input item is
 * ignored, so any upstream value can be mapped to this total.
 */
package app.cache.size;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import app.cache.CacheStore;
import app.cache.files.FileUtils;
import app.core.AppContext;
import app.device.util.StorageDirs;

import com.facebook.drawee.backends.pipeline.Fresco;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

public class CacheSizeFunction implements Function<Object, Long> {
    @Override
    public Long apply(@NonNull Object o) throws Exception {
        long size = 0;
        FileUtils performance = new FileUtils();
        Context context = AppContext.getContext();
        size += Fresco.getImagePipelineFactory().getMainFileCache().getSize();
        size += performance.getFilesSize(context.getCacheDir());
        // The external cache counts only when storage is mounted and either the API level is
        // KitKat or higher or the write check passes.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT || CacheStore.getByClass(StorageDirs.class).canWriteExternalStorage(context))) {
            size += performance.getFilesSize(context.getExternalCacheDir());
        }
        return size;
    }
}
