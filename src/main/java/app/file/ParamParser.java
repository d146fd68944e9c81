package app.file;

import android.net.Uri;

/**
 * Typed query parameters of a Uri, with a default for a missing or unreadable value.
 */
public class ParamParser {

    public static String getStringParam(Uri uri, String key, String def) {
        try {
            String value = uri.getQueryParameter(key);
            return value == null ? def : value;
        } catch (RuntimeException e) {
            return def;
        }
    }

    public static long getLongParam(Uri uri, String key, long def) {
        try {
            return Long.parseLong(getStringParam(uri, key, String.valueOf(def)));
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
