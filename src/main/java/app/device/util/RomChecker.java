/*
 * Each check compares a few names, ignoring case, with either the manufacturer or the brand, so a
 * device branded Redmi counts as Xiaomi.
 */
package app.device.util;

import android.os.Build;

/**
 * Tells the phone maker's system apart by Build.MANUFACTURER and Build.BRAND.
 */
public class RomChecker {

    private boolean is(String... names) {
        for (String name : names) {
            if (name.equalsIgnoreCase(Build.MANUFACTURER) || name.equalsIgnoreCase(Build.BRAND)) return true;
        }
        return false;
    }

    public boolean isHuawei() {
        return is("huawei", "honor");
    }

    public boolean isOppo() {
        return is("oppo", "realme", "oneplus");
    }

    public boolean isVivo() {
        return is("vivo");
    }

    public boolean isXiaomi() {
        return is("xiaomi", "redmi");
    }

    /**
     * There is no separate test: every device matched as Xiaomi or Redmi counts as MIUI.
     */
    public boolean isMiui() {
        return isXiaomi();
    }

    public boolean isFlyme() {
        return is("meizu");
    }

    /**
     * View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR works from Android M.
     */
    public boolean supportsLightBarFlag() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
