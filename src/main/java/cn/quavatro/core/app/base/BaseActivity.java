/*
 * Activity base that gates setup behind canInit, styles the system bars, inflates the layout and
 * then checks permissions before restoring state. Required permissions block progress. Denial
 * leads to non-cancelable retry-or-exit dialogs, or to the app settings when the denial is
 * permanent. Each retry reruns the same check with the bundle kept from onCreate, and state is
 * saved and restored through StateHelper.
 */
package cn.quavatro.core.app.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import cn.quavatro.core.R;

import app.cache.CacheStore;
import app.cache.state.StateHelper;
import app.cache.state.Stateful;
import app.device.util.PermissionHelper;
import app.device.util.StatusBarStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity base. onCreate checks canInit, styles the bars, inflates the layout and builds views,
 * then runs the permission check. State is restored through onRestoreState only once the required
 * permissions are held, or when no check is needed.
 */
public abstract class BaseActivity extends AppCompatActivity implements Stateful {
    /**
     * The same code is checked in onRequestPermissionsResult, so results from other requests are
     * ignored there.
     */
    private final static int PERMISSION_REQUEST_CODE = 101;
    /**
     * Set in onCreate only when canInit passes, and cleared in onDestroy. Dialogs and permission
     * calls depend on it being non-null.
     */
    public Activity activity;
    /**
     * Kept so the retry dialogs can pass the original bundle on to onRestoreState.
     */
    private Bundle savedInstanceState;
    public abstract @LayoutRes int getLayoutId();
    /**
     * Returning false finishes the activity before any bar styling, layout, view or state work
     * runs.
     */
    public boolean canInit(Bundle savedInstanceState) {
        return true;
    }

    /**
     * Only these decide whether onRestoreState runs. Optional ones are requested with them but
     * never block.
     */
    public String[] getRequiredPermissions() {
        return null;
    }
    public String[] getOptionalPermissions() {
        return null;
    }

    private void onPermissionRetry(DialogInterface dialog, int which) {
        // Rechecks from the start with show false, so the state is restored if the permissions are
        // now held, and otherwise they are requested again.
        checkAndRequestPermissions(false, savedInstanceState);
    }
    private void onPermissionExit(DialogInterface dialog, int which) {
        finish();
    }
    private void showSomePermissionsDeniedDialog(DialogInterface dialog, int which) {
        // Shows the retry-or-exit dialog and opens the app settings screen in the same call.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.dialog_some_check_permissions_denied_message)
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_some_check_permissions_denied_btn_ok, (dialog1, which1) -> onPermissionRetry(dialog1, which1))
                .setNegativeButton(R.string.dialog_some_check_permissions_denied_btn_cancel,
                        (dialog1, which1) -> onPermissionExit(dialog1, which1))
                .show();

        CacheStore.getByClass(PermissionHelper.class).openAppSettings(activity);
    }
    private void onSomePermissionsExit(DialogInterface dialog, int which) {
        finish();
    }

    private void onDeniedRetry(DialogInterface dialog, int which) {
        checkAndRequestPermissions(false, savedInstanceState);
    }
    private void onDeniedExit(DialogInterface dialog, int which) {
        finish();
    }

    /**
     * Required entries come first, then optional ones. Null or empty strings are dropped and
     * duplicates are kept. For example required {"A", ""} with optional null gives ["A"].
     */
    public List<String> collectPermissions() {
        String[] requiredPermissions = getRequiredPermissions();
        List<String> permissions = new ArrayList<>();
        if (requiredPermissions != null) {
            for (int i = 0; i < requiredPermissions.length; i++) {
                if (!TextUtils.isEmpty(requiredPermissions[i])) {
                    permissions.add(requiredPermissions[i]);
                }
            }
        }
        String[] optionalPermissions = getOptionalPermissions();
        if (optionalPermissions != null) {
            for (int i = 0; i < optionalPermissions.length; i++) {
                if (!TextUtils.isEmpty(optionalPermissions[i])) {
                    permissions.add(optionalPermissions[i]);
                }
            }
        }
        return permissions;
    }

    /**
     * Gives an empty array rather than null when nothing is declared.
     */
    public String[] getPermissionsArray() {
        List<String> permissions = collectPermissions();
        if (permissions.size() > 0) {
            return permissions.toArray(new String[permissions.size()]);
        } else {
            return new String[0];
        }
    }

    /**
     * A request is made only on API 23+, when at least one required permission is not yet held.
     * Otherwise it goes straight to onRestoreState. The show flag is passed through, and the default
     * requestPermissions ignores it.
     */
    private void checkAndRequestPermissions(boolean show, Bundle savedInstanceState) {
        String[] requiredPermissions = getRequiredPermissions();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && requiredPermissions != null && requiredPermissions.length >= 1
        && !CacheStore.getByClass(PermissionHelper.class).hasPermissions(activity, requiredPermissions)) {
            // Optional permissions are requested only here, when a required one is missing. If
            // every required permission is already held, they are never asked for.
            List<String> permissions = collectPermissions();
            if (permissions.size() > 0) {
                requestPermissions(show, permissions.toArray(new String[permissions.size()]));
            } else {
                // Reached when every required entry is empty and there are no optional entries, so
                // there is nothing to request.
                onRestoreState(savedInstanceState);
            }
        } else {
            onRestoreState(savedInstanceState);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the bundle is stored before any dialog can need it, and the permission
        // check runs last so that onRestoreState sees views already built by initViews.
        if (canInit(savedInstanceState)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                setupStatusBar(CacheStore.getByClass(StatusBarStyle.class));
            }
            this.activity = this;
            this.savedInstanceState = savedInstanceState;
            initLayout();
            initViews();
            checkAndRequestPermissions(true, savedInstanceState);
        } else {
            finish();
        }
    }

    public void initLayout() {
        int layoutId = getLayoutId();
        // A layout id of zero or less skips setContentView, leaving the content to initViews.
        if (layoutId > 0) {
            setContentView(layoutId);
        }
    }

    public void setupStatusBar(StatusBarStyle statusBarStyle) {
        // Dark icons are used when the primary colour is light, so the icons contrast with the
        // bar.
        statusBarStyle.setStatusBarDarkIcon(getWindow(), !statusBarStyle
                .isDarkColor(getResources().getColor(R.color.colorPrimary)));
        statusBarStyle.setNavigationBarColor(getWindow(), getResources().getColor(R.color.colorNavigation));
    }

    public abstract void initViews();

    public void requestPermissions(boolean show, String[] permissions) {
        // Goes through ActivityCompat with PERMISSION_REQUEST_CODE, so the result comes back to
        // onRequestPermissionsResult below. Subclasses may override this to use the show flag.
        ActivityCompat.requestPermissions(activity, permissions, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onDestroy() {
        activity = null;
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            String[] requiredPermissions = getRequiredPermissions();
            // When nothing is required, any result counts as success and the state is restored.
            if (requiredPermissions == null || CacheStore.getByClass(PermissionHelper.class).isAllGranted(permissions, grantResults, requiredPermissions)) {
                // 所有必需权限已授予，继续执行
                onRestoreState(savedInstanceState);
            } else {
                // Both dialogs are non-cancelable, so the user must pick retry or exit. The
                // permanent-denial path goes through showSomePermissionsDeniedDialog and the
                // settings screen.
                if (CacheStore.getByClass(PermissionHelper.class).isPermanentlyDenied(activity, permissions, grantResults, requiredPermissions)) {
                    // 用户选择了"不再询问"，引导去设置页
                    new AlertDialog.Builder(this)
                        .setMessage(R.string.dialog_some_permissions_denied_message)
                        .setCancelable(false)
                        .setPositiveButton(R.string.dialog_some_permissions_denied_btn_ok, (dialog, which) -> showSomePermissionsDeniedDialog(dialog, which))
                        .setNegativeButton(R.string.dialog_some_permissions_denied_btn_cancel, (dialog, which) -> onSomePermissionsExit(dialog, which))
                        .show();
                } else {
                    new AlertDialog.Builder(this)
                        .setMessage(R.string.dialog_permissions_denied_message)
                        .setCancelable(false)
                        .setPositiveButton(R.string.dialog_permissions_denied_btn_ok, (dialog, which) -> onDeniedRetry(dialog, which))
                        .setNegativeButton(R.string.dialog_permissions_denied_btn_cancel, (dialog, which) -> onDeniedExit(dialog, which))
                        .show();
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The state is stored under this instance's toString as its id.
        persistState(outState, this.toString());
    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {
        // Called from checkAndRequestPermissions and onRequestPermissionsResult, not straight from
        // onCreate, so it waits for the permission check.
        StateHelper.restoreState(this, savedInstanceState);
    }
    @Override
    public boolean isStateRestorable() {
        return StateHelper.isRestoreEnabled(this);
    }
    @Override
    public boolean persistState(Bundle outState, String stateId) {
        return StateHelper.saveState(this, outState, stateId);
    }
}
