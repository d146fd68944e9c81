package app.device.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.io.File;

public class StorageDirs {



    /**
     * Get app cache dir
     * @param context
     * @return
     */
    public File getCacheDir(Context context, String ...subPath) {
        if(context == null) return null;
        File dir = context.getCacheDir();
        if(dir != null && subPath != null && subPath.length > 0) {
            // Sub-path parts are joined with the separator, e.g. ("img", "thumb") gives
            // <cache>/img/thumb.
            dir = new File(dir, TextUtils.join(File.separator, subPath));
        }
        // The directory is created on demand; null is returned when creation fails.
        if(null == dir || dir.exists() || dir.mkdirs()) {
            return dir;
        }
        return null;
    }


    /**
     * get app external cache dir, falls back to the internal cache dir if there is no sdcard
     * @param context
     * @return
     */
    public File getExternalCacheDir(Context context, String ...subPath) {
        if(context == null) return null;
        //判读sdcard状态
        boolean hasExtStorageMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                && (Build.VERSION.SDK_INT >= 19 ? true : canWriteExternalStorage(context));
        // From API 19 the app-specific external dirs need no write permission, so the permission
        // is only checked on older versions.
        File dir = hasExtStorageMounted ? context.getExternalCacheDir() : null;
        if(dir != null && subPath != null && subPath.length > 0) {
            dir = new File(dir, TextUtils.join(File.separator, subPath));
        }
        // An external dir that is missing or cannot be created falls back to the internal cache
        // dir with the same sub-path.
        dir = null != dir && (dir.exists() || dir.mkdirs()) ? dir : null;
        if(null == dir) {
            dir = getCacheDir(context, subPath);
        }
        return dir;
    }

    /**
     * get app external files dir, falls back to the internal files dir if there is no sdcard
     * @param context
     * @return
     */
    public File getExternalFilesDir(Context context, String ...subPath) {
        if(context == null) return null;
        //判读sdcard状态
        boolean hasExtStorageMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                && (Build.VERSION.SDK_INT >= 19 ? true : canWriteExternalStorage(context));
        // Without a sub-path the external dir is "data"; the internal fallback then returns the
        // files dir root, not a "data" sub-dir.
        File dir = hasExtStorageMounted ? context.getExternalFilesDir(subPath != null && subPath.length > 0 ? TextUtils.join(File.separator, subPath) : "data") : null;
        dir = null != dir && (dir.exists() || dir.mkdirs()) ? dir : null;
        if(null == dir) {
            dir = getFilesDir(context, subPath);
        }
        return dir;
    }

    /**
     * get app internal files dir
     * @param context
     * @return
     */
    public File getFilesDir(Context context, String ...subPath) {
        if(context == null) return null;
        File dir = context.getFilesDir();
        if(dir != null && subPath != null && subPath.length > 0) {
            dir = new File(dir, TextUtils.join(File.separator, subPath));
        }
        if(null == dir || dir.exists() || dir.mkdirs()) {
            return dir;
        }
        return null;
    }

    /**
     * check the application has permission for the Manifest.permission.WRITE_EXTERNAL_STORAGE.
     * @param context
     * @return
     */
    public boolean canWriteExternalStorage(Context context) {
        // Both the compat check and the calling-or-self check must report granted.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
}
