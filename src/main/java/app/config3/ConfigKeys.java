/*
 * Preference key names grouped by feature in nested static holder classes, each string prefixed
 * with its area such as drawing_, push_ or hearty_. The values are plain strings, so they can be
 * passed to AppConfigPrefs and matched with ConfigChangeEvent.matchesKey.
 */
package app.config3;

public class ConfigKeys {
    public static class DrawingLayerKeys {
        public static final String LAYOUT_LAYER = "drawing_layout_layer";
    }
    public static class DrawingStickKeys {
        public static final String STICK_MOVE = "drawing_stick_move";
    }

    public static class DrawingExportKeys {
        public static final String EXPORT_PNG = "drawing_export_png";
        public static final String EXPORT_QUALITY = "drawing_export_quality";
        public static final String EXPORT_MIN_SIZE = "drawing_export_min_size";
    }

    public static class PushKeys {
        public static final String XINYU = "push_xinyu";
        public static final String RECOMMEND = "push_recommend";
    }

    public static class HeartyKeys {
        public static final String INQUIRY = "hearty_inquiry";
        public static final String AUTO_START = "hearty_auto_start";
    }

    /**
     * The hide-related keys sit in their own holder, apart from HeartyKeys, though they share the
     * hearty_ prefix.
     */
    public static class HeartyHideKeys {
        public static final String HIDE_WATER = "hearty_hide_water";
        public static final String HIDE_QRCODE = "hearty_hide_qrcode";
        public static final String HIDE_DATE = "hearty_hide_date";
    }
}
