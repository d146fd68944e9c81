package app.file;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.pm.PackageInfoCompat;

import java.io.File;

import app.core.AppContext;

/**
 * Package information and the intents that leave the app. The open/start methods answer false
 * when nothing on the device takes the intent.
 */
public class AppUtils {

    private static PackageInfo getPackageInfo(Context context, String pkg) {
        try {
            return context.getPackageManager().getPackageInfo(pkg == null ? context.getPackageName() : pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * @param pkg null for this app
     * @return 0 when the package is not installed
     */
    public static long getVersionCode(Context context, String pkg) {
        PackageInfo info = getPackageInfo(context, pkg);
        return info == null ? 0 : PackageInfoCompat.getLongVersionCode(info);
    }

    public static String getVersionName(Context context, String pkg) {
        PackageInfo info = getPackageInfo(context, pkg);
        return info == null ? null : info.versionName;
    }

    /**
     * A meta-data value of this app's manifest, or null.
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null || info.metaData.get(key) == null ? null : String.valueOf(info.metaData.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean startService(Context context, Intent intent) {
        try {
            ComponentName name = context.startService(intent);
            return name != null;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public static boolean startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public static boolean canOpen(Context context, String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).resolveActivity(context.getPackageManager()) != null;
    }

    /**
     * Views a web address, a scheme link or any other uri in the app that takes it.
     */
    public static boolean open(Context context, String uri) {
        return startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }

    public static boolean viewUri(Context context, Uri uri, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return startActivity(context, intent);
    }

    public static boolean installApk(Context context, File apk) {
        return viewUri(context, AppContext.getUriForFile(apk), "application/vnd.android.package-archive");
    }

    /**
     * @param pkg null for this app
     */
    public static boolean openMarket(Context context, String pkg) {
        return open(context, "market://details?id=" + (TextUtils.isEmpty(pkg) ? context.getPackageName() : pkg));
    }

    /**
     * Starts another app: data is either a uri to view or the package to launch.
     */
    public static boolean openLauncher(Context context, String type, String data) {
        if (TextUtils.isEmpty(data)) return false;
        if (data.contains(":")) return open(context, data);
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(data);
        return intent != null && startActivity(context, intent);
    }

    /**
     * Opens QQ on the group whose join key is given.
     */
    public static boolean joinQqGroup(Context context, String key) {
        return open(context, "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key);
    }
}
