/*
 * Gives the screen's long-side to short-side ratio, whatever the orientation. For example,
 * 1080x2340 gives about 2.17, which counts as tall because it is above 1.8.
 */
package app.util;

import android.util.DisplayMetrics;

import app.core.AppContext;

public class DisplayAspect {

    public static float getAspectRatio() {
        DisplayMetrics display = AppContext.getContext().getResources().getDisplayMetrics();
        return (float) (Math.max(display.widthPixels, display.heightPixels) * 1.0f / Math.min(display.widthPixels, display.heightPixels));
    }

    public static boolean isTallScreen() {
        return DisplayAspect.getAspectRatio() > 1.8f;
    }
}
