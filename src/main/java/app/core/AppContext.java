package app.core;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.ContextCompat;

import java.io.File;

import cn.quavatro.core.CoreFileProvider;

/**
 * The application context for code that has none at hand, and the content Uris of the app's
 * FileProvider (cn.quavatro.core.CoreFileProvider, authority "<package>.fileprovider").
 */
public class AppContext {
    private static Application application;

    public static void attach(Application app) {
        application = app;
    }

    /**
     * The Application lives as long as the process and start-up runs again after a release
     * (App.CrashHandler), so the reference is kept.
     */
    public static void release() {
    }

    public static Context getContext() {
        return application;
    }

    /**
     * The FileProvider authority, handed to ShareManager.setFileProvider.
     */
    public static String getInstance() {
        return application.getPackageName() + ".fileprovider";
    }

    public static String getString(int resId) {
        return application.getString(resId);
    }

    public static String[] getStringArray(int resId) {
        return application.getResources().getStringArray(resId);
    }

    public static int getColor(int resId) {
        return ContextCompat.getColor(application, resId);
    }

    /**
     * A content Uri for the file; a file outside the provider's paths gets a file Uri.
     */
    public static Uri getUriForFile(File file) {
        try {
            return CoreFileProvider.getUriForFile(application, getInstance(), file);
        } catch (IllegalArgumentException e) {
            return Uri.fromFile(file);
        }
    }

    /**
     * As getUriForFile, with read access granted to the given packages; null for no file.
     */
    public static Uri getShareUri(File file, String... pkgs) {
        if (file == null) return null;
        Uri uri = getUriForFile(file);
        for (String pkg : pkgs) {
            application.grantUriPermission(pkg, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return uri;
    }
}
