/*
 * Parses strings into colors, numbers and booleans, returning the given default when the text is
 * null or empty or when the parse throws.
 */
package app.image3;

import android.graphics.Color;

public class ValueParser {

    /**
     * Example: parseColor("#FF0000", 0) returns the packed color from Color.parseColor, while
     * parseColor("red-ish", 0) returns 0.
     */
    public static int parseColor(String color, int defaultValue) {
        if (color != null && !color.isEmpty()) {//提取颜色
            try {
                defaultValue = Color.parseColor(color);
            } catch (Exception e) {
            }
        }
        return defaultValue;
    }

    public static double parseDouble(String text, double defaultValue) {
        if (text != null && !text.isEmpty()) {
            try {
                defaultValue = Double.parseDouble(text);
            } catch (Exception e) {
            }
        }
        return defaultValue;
    }

    public static float parseFloat(String text, float defaultValue) {
        if (text != null && !text.isEmpty()) {
            try {
                defaultValue = Float.parseFloat(text);
            } catch (Exception e) {
            }
        }
        return defaultValue;
    }

    /**
     * Example: parseInt("12px", 5) returns 5 because Integer.parseInt rejects the suffix.
     */
    public static int parseInt(String text, int defaultValue) {
        if (text != null && !text.isEmpty()) {
            try {
                defaultValue = Integer.parseInt(text);
            } catch (Exception e) {
            }
        }
        return defaultValue;
    }

    public static long parseLong(String text, long defaultValue) {
        if (text != null && !text.isEmpty()) {
            try {
                defaultValue = Long.parseLong(text);
            } catch (Exception e) {
            }
        }
        return defaultValue;
    }

    public static boolean parseBoolean(String text, boolean defaultValue) {
        if (text != null && !text.isEmpty()) {
            try {
                // Boolean.parseBoolean does not throw, so any non-empty text other than "true" in
                // some case gives false rather than the default; parseBoolean("yes", true) is
                // false.
                defaultValue = Boolean.parseBoolean(text);
            } catch (Exception e) {
            }
        }
        return defaultValue;
    }

    public static String stringOrDefault(String text, String defaultValue) {
        // Only null is replaced; an empty string is returned as it is.
        if (text == null) {
            return defaultValue;
        } else {
            return text;
        }
    }
}
