/*
 * Wraps runtime-permission handling. requestPermissions hands the request to PermissionRequester
 * and turns its outcome into a boolean callback, a settings-prompt dialog or a toast. isAllGranted
 * and isPermanentlyDenied read raw request results against a list of required permissions, and
 * hasPermissions checks current grants. openAppSettings opens this app's system settings page,
 * which is where the dialog's positive button leads.
 */
package app.device.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import cn.quavatro.core.R;

import app.cache.CacheStore;
import app.data.ValueCallback2;
import app.permission.PermissionRequester;

public class PermissionHelper {

    public static void requestPermissions(FragmentActivity activity,
                                          ValueCallback2<Boolean> callback,
                                          String ...permissions) {
        if(activity == null) return;
        // The lambda receives whether all were granted, the granted and denied lists, and whether
        // a denial is permanent; only the first and last are used.
        new PermissionRequester(activity).dispatchRequest((allGranted, grantedList, deniedList, isForeverDenied) -> {
                if (allGranted) {
                    if (callback != null) callback.accept(true);
                } else {
                    // On permanent denial the dialog offering the settings page is shown, and the
                    // callback gets false at once without waiting for the user's choice.
                    if (isForeverDenied) {
                        new AlertDialog.Builder(activity)
                                .setMessage(R.string.dialog_some_permissions_denied_storage_message)
                                .setCancelable(false)
                                .setPositiveButton(R.string.dialog_some_permissions_denied_btn_ok, (dialog, which) -> {
                                    // Goes through the instance that CacheStore.getByClass
                                    // returns, because openAppSettings is an instance method.
                                    CacheStore.getByClass(PermissionHelper.class).openAppSettings(activity);
                                })
                                .setNegativeButton(R.string.dialog_some_permissions_denied_btn_cancel, (dialog, which) -> {

                                }).show();
                        if (callback != null) callback.accept(false);
                    } else {
                        // With no callback the user is told by a toast; with one, the caller
                        // handles the denial instead.
                        if (callback == null) {
                            Toast.makeText(activity.getApplicationContext(), R.string.dialog_permissions_denied_title, Toast.LENGTH_SHORT).show();
                        } else if (callback != null) {
                            callback.accept(false);
                        }
                    }
                }
        }, permissions);
    }

    /**
     *
     * @param permissions requested permissions
     * @param grantResults grant results of the requested permissions
     * @param permissionArr permissions that have to be granted
     * @return false if any permission of permissionArr was denied
     */
    public boolean isAllGranted(String[] permissions, int[] grantResults, String[] permissionArr) {
        boolean isAll = true;
        // Missing inputs or an empty required list count as all granted.
        if (permissionArr == null || permissionArr.length < 1 || permissions == null || grantResults == null) {
            return isAll;
        }
        // grantResults must be at least as long as permissions. Example: permissions CAMERA and
        // RECORD_AUDIO with results granted and denied, and a required list of only CAMERA, give
        // true because only the unrequired one was denied.
        for (int i = 0, length = permissions.length; i < length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED || TextUtils.isEmpty(permissions[i])) {
                continue;
            }
            for (int j = 0; j < permissionArr.length; j++) {
                if (permissions[i].equals(permissionArr[j])) {
                    isAll = false;
                    break;
                }
            }
        }
        return isAll;
    }
    public boolean isPermanentlyDenied(Activity activity, String[] permissions, int[] grantResults, String[] permissionArr) {
        boolean isForeverDenied = false;
        // permissions and grantResults are not checked for null here, so callers must pass both.
        if (permissionArr == null || permissionArr.length < 1 || null == activity) {
            return isForeverDenied;
        }
        for(int i = 0, l = permissions.length; i < l; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED || TextUtils.isEmpty(permissions[i])) {
                continue;
            }
            for (int j = 0; j < permissionArr.length; j++) {
                if (permissions[i].equals(permissionArr[j])) {
                    // A denied required permission for which no rationale should be shown counts
                    // as permanently denied; one such case makes the result true.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissionArr[j])) {
                        isForeverDenied = true;
                        break;
                    }
                }
            }
        }
        return isForeverDenied;
    }

    /**
     * Check the permissions, only android 6.0 support
     * @param context
     * @param permissions
     * @return all permissions are granted or not
     */
    public boolean hasPermissions(Context context, String ...permissions) {
        // Runtime permissions start at API 23, so earlier versions always count as granted. This
        // check runs before the null-context check, so a null context does not throw on those
        // versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (permissions == null || permissions.length < 1) {
            return true;
        }
        if (context == null) {
            throw new IllegalArgumentException("Can't check permissions for null context");
        }
        for(String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Opens the system details page for this package; if starting that screen throws, a toast is
     * shown instead.
     */
    public void openAppSettings(Activity activity) {
        // Go to the setting
        try {
            activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    .setData(Uri.fromParts("package", activity.getPackageName(), null)));
        } catch (Exception e) {
            Toast.makeText(activity.getApplicationContext(), R.string.permission_setting_error, Toast.LENGTH_SHORT).show();
        }
    }


}
