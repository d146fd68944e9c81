package app.file;

import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import android.util.TypedValue;

import java.io.IOException;

import app.core.AppContext;

/**
 * Screen units, process, network, clipboard and asset helpers of the running app.
 */
public class DeviceUtils {

    public static Resources getAppResources() {
        return AppContext.getContext().getResources();
    }

    public static int dpToPx(float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getAppResources().getDisplayMetrics()));
    }

    public static int spToPx(float sp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getAppResources().getDisplayMetrics()));
    }

    /**
     * The name of this process; the package name when the system lists none for it.
     */
    public static String getCurrentProcessName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null && manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) return info.processName;
            }
        }
        return context.getPackageName();
    }

    /**
     * "wifi", "mobile", another type name in lower case, or "none".
     */
    public static String getNetworkType() {
        ConnectivityManager manager = (ConnectivityManager) AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        String name = info == null || !info.isConnected() ? null : info.getTypeName();
        return name == null ? "none" : name.toLowerCase();
    }

    public static String getUserAgent(Context context) {
        return System.getProperty("http.agent", "Android");
    }

    /**
     * The text of an asset file, or null when it cannot be read.
     */
    public static String readAsset(String path) {
        try {
            return FileUtils.readStream(AppContext.getContext().getAssets().open(path));
        } catch (IOException e) {
            return null;
        }
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        manager.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    /**
     * Removes the given characters from both ends; null stays null.
     */
    public static String trimChars(String text, String chars) {
        if (text == null) return null;
        int start = 0, end = text.length();
        while (start < end && chars.indexOf(text.charAt(start)) >= 0) start++;
        while (end > start && chars.indexOf(text.charAt(end - 1)) >= 0) end--;
        return text.substring(start, end);
    }
}
