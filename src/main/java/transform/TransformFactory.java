/*
 * Maps a filter name and a strength to a BitmapTransformation, and offers helpers for reading
 * typed values out of a string parameter map. create recognizes blur, grayscale, sepia and haze;
 * defaultParams lists per-filter defaults as strings, which getFloat, getInt and getString then
 * read.
 */
package transform;

import android.text.TextUtils;

import transform.filter.BlurTransformation;
import transform.filter.GrayscaleTransformation;
import transform.filter.tone.HazeTransformation;
import transform.filter.tone.SepiaTransformation;

import java.util.HashMap;
import java.util.Map;

public class TransformFactory {

    public static BitmapTransformation create(String filter, int strength) {
        if (TextUtils.isEmpty(filter)) return null;
        // Strength is clamped to 0..100 before it reaches a filter, so 150 becomes 100 and -5
        // becomes 0.
        strength = strength < 0 ? 0 : strength;
        strength = strength > 100 ? 100 : strength;
        BitmapTransformation transformation = null;
        if ("blur".equals(filter)) {
            transformation = new BlurTransformation(strength);
        } else if ("grayscale".equals(filter)) {
            // Grayscale takes no strength, so the clamped value is dropped here.
            transformation = new GrayscaleTransformation();
        } else if ("sepia".equals(filter)) {
            transformation = new SepiaTransformation(strength);
        } else if ("haze".equals(filter)) {
            transformation = new HazeTransformation(strength);
        }
        // An unrecognized name leaves this null.
        return transformation;
    }

    public static BitmapTransformation build(String filter, Map<String, String> params) {
        return null;
    }

    public static HashMap<String, String> defaultParams(String name) {
        HashMap<String, String> params = new HashMap<>();
        // A null or empty name, or a name without defaults such as grayscale, yields an empty map.
        if (TextUtils.isEmpty(name)) {
            return params;
        }
        if (name.equals("blur")) {
            params.put("radius", "25");
            params.put("sampling", "1");
        } else if (name.equals("sepia")) {
            params.put("intensity", "1");
        } else if (name.equals("haze")) {
            params.put("distance", "0.2");
            params.put("slope", "0");
        }

        return params;
    }

    public static Float getFloat(Map<String, String> params, String key, float defaultValue) {
        // A missing key, a null value, or a string Float.parseFloat rejects all return
        // defaultValue, because the thrown exception is caught.
        if (params != null && params.containsKey(key)) {
            try {
                return Float.parseFloat(params.get(key));
            } catch (Exception e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public static String getString(Map<String, String> params, String key, String defaultValue) {
        // A key mapped to null returns null, not the default.
        if (params != null && params.containsKey(key)) {
            return params.get(key);
        }
        return defaultValue;
    }

    public static int getInt(Map<String, String> params, String key, int defaultValue) {
        if (params != null && params.containsKey(key)) {
            try {
                // Parses as a float and rounds, so "2.5" gives 3 and "7" gives 7.
                return Math.round(Float.parseFloat(params.get(key)));
            } catch (Exception e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }
}
