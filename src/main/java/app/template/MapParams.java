/*
 * Reads typed values from a string map. It falls back to the given default when the map is null,
 * the key is absent or the text fails to parse.
 */
package app.template;

import java.util.Map;

public class MapParams{

    public static float getFloat(Map<String,String> map, String key, float defaultVal) {
        // A key mapped to null passes containsKey, reaches parseFloat with null, throws and yields
        // the default.
        if (map != null && map.containsKey(key)) {
            return parseFloat(map.get(key), defaultVal);
        } else {
            return defaultVal;
        }
    }

    public static int getInt(Map<String,String> map, String key, int defaultVal) {
        if (map != null && map.containsKey(key)) {
            return parseInt(map.get(key), defaultVal);
        } else {
            return defaultVal;
        }
    }

    public static long getLong(Map<String,String> map, String key, long defaultVal) {
        if (map != null && map.containsKey(key)) {
            return parseLong(map.get(key), defaultVal);
        } else {
            return defaultVal;
        }
    }

    public static boolean getBoolean(Map<String,String> map, String key, boolean defaultVal) {
        if (map != null && map.containsKey(key)) {
            return parseBoolean(map.get(key), defaultVal);
        } else {
            return defaultVal;
        }
    }

    public static float parseFloat(String var, float defaultVal) {
        try {
            return Float.parseFloat(var);
        } catch (Exception e) {
            return defaultVal;
        }
    }

    /**
     * Integer.parseInt rejects decimals and out-of-range text, so "1.5" or "3000000000" return
     * defaultVal.
     */
    public static int parseInt(String var, int defaultVal){
        try {
            return Integer.parseInt(var);
        } catch (Exception e) {
            return defaultVal;
        }
    }

    public static long parseLong(String var, long defaultVal) {
        try {
            return Long.parseLong(var);
        } catch (Exception e) {
            return defaultVal;
        }
    }

    /**
     * Boolean.parseBoolean returns true only for "true" in any letter case. Null or other text
     * such as "yes" or "1" gives false.
     */
    public static boolean parseBoolean(String var, boolean defaultVal) {
        try {
            return Boolean.parseBoolean(var);
        } catch (Exception e) {
            return defaultVal;
        }
    }

}
