/*
 * Helpers that prepare local files for upload: one hashes a file off the main thread, and two copy
 * content addressed by a Uri into a file, the second first choosing that file in the "temp" cache
 * directory.
 */
package app.upload;

import android.net.Uri;
import android.text.TextUtils;

import app.cache.CacheStore;
import app.core.AppContext;
import app.device.util.StorageDirs;
import app.file.FileUtils;
import app.file.HashUtil;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;

public class UploadFileUtils {

    /**
     * 获取指定文件的md5
     */
    public static Observable<String> md5Async(File file) {
        // The hash is computed on the io thread; only the result is delivered on the main thread.
        return Observable.just(file).subscribeOn(Schedulers.io()).map(input -> HashUtil.fileHash(file)).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns the target file after copying the Uri's content into it. It returns null when either
     * argument is null, when the copy throws, or when the file does not exist afterwards. Any
     * earlier file at that path is deleted first.
     */
    public static File copyUriToFile(Uri uri, File file) {
        if (file != null && uri != null) {
            if (file.exists()) {
                file.delete();
            }
            try {
                FileUtils.writeStreamToFile(file, AppContext.getContext().getContentResolver().openInputStream(uri));
            } catch (Exception exception) {
                // A partly written file is removed, so a failed copy leaves nothing behind.
                if (file != null && file.exists()) {
                    file.delete();
                }
                file = null;
            }
            if (file != null && file.exists()) {
                return file;
            }
        }
        return null;
    }

    /**
     * An empty name falls back to the current time in milliseconds plus .tmp. Returns null when
     * the cache directory or the uri is null.
     */
    public static File createTempFile(Uri uri, String name) {
        if (TextUtils.isEmpty(name)) {
            name = System.currentTimeMillis() + ".tmp";
        }
        File cache = CacheStore.getByClass(StorageDirs.class).getCacheDir(AppContext.getContext(), "temp");
        if (cache != null && uri != null) {
            return copyUriToFile(uri, new File(cache, name));
        }
        return null;
    }
}
