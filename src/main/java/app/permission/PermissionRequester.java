/*
 * Requests Android runtime permissions, either by attaching a headless EdPermissionsFragment to a
 * FragmentManager or, for contexts that are not a FragmentActivity, by starting
 * EdPermissionsActivity. Every request path first checks whether the permissions are already held
 * and reports through a single PermissionCallback, so callers receive a result whether or not a
 * dialog is shown. The instance side holds only the FragmentManager that hosts the headless
 * fragment.
 */
package app.permission;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import cn.quavatro.core.module.permissions.EdPermissionsActivity;
import cn.quavatro.core.module.permissions.EdPermissionsFragment;

import app.core.AppContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionRequester {

    /**
     * Manager that hosts the headless fragment. dispatchRequest reports failure when it is null,
     * which only the FragmentManager constructor can cause.
     */
    private final FragmentManager fragmentManager;

    public PermissionRequester(@NonNull Fragment fragment){
        // Uses the child manager so the headless fragment lives and dies with this fragment rather
        // than with its activity.
        fragmentManager = fragment.getChildFragmentManager();
    }

    public PermissionRequester(@NonNull FragmentActivity fragmentActivity){
        fragmentManager = fragmentActivity.getSupportFragmentManager();
    }

    public PermissionRequester(@NonNull FragmentManager fragmentManager){
        this.fragmentManager = fragmentManager;
    }

    /**
     * Reuses the fragment already registered under the class-name tag, so repeated requests share
     * one instance. Otherwise it adds a new one with commitNow so it is attached before
     * requestWithCallback runs. If the manager is already destroyed, the new fragment is returned
     * without being added. It returns null only when the commit throws.
     */
    private EdPermissionsFragment obtainFragment(){
        String tag = EdPermissionsFragment.class.getName();
        EdPermissionsFragment fragment = null;
        try {
            fragment = (EdPermissionsFragment) fragmentManager.findFragmentByTag(tag);
        }catch (Exception e){

        }
        if(fragment == null){
            fragment = new EdPermissionsFragment();
            try {
                if(fragmentManager != null && !fragmentManager.isDestroyed()){
                    fragmentManager.beginTransaction().add(fragment,tag).commitNowAllowingStateLoss();
                }
            }catch (Exception e){
                return null;
            }
        }
        return fragment;
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        // Runtime permissions exist only from API 23, so older devices count as granted, and so
        // does a null or empty list.
        if (Build.VERSION.SDK_INT < 23 || permissions == null || permissions.length < 1){
            return true;
        }
        if (context == null) {
            throw new IllegalArgumentException("Can't check permissions for null context");
        }

        for (String permission : permissions) {
            // checkSelfPermission returns 0 for granted, so any other value fails the whole check
            // at the first missing permission.
            if (ContextCompat.checkSelfPermission(context, permission) != 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * Keeps only non-null names starting with "android.permission". For example,
     * {"android.permission.CAMERA", null, "x"} becomes {"android.permission.CAMERA"}. If nothing
     * survives it returns null, which hasPermissions treats as granted.
     */
    private String[] filterPermissions(String[] permissions){
        if(permissions == null){
            return permissions;
        }
        List<String> list = new ArrayList<>();
        for (String permission : permissions){
            if(permission != null && permission.startsWith("android.permission")){
                list.add(permission);
            }
        }
        if(list.size()<1){
            return null;
        }
        return list.toArray(new String[list.size()]);
    }

    /**
     * Reports false with empty lists for a null context. When everything is already held it
     * reports true with the unfiltered names. Otherwise it routes to the fragment path or the
     * activity path.
     */
    public static void requestPermissions(Context context, PermissionCallback callback, String... permissions){
        if(context == null){
            if(callback != null){
                callback.onResult(
                        false,
                        new ArrayList<>(),
                        new ArrayList<>(),
                        false
                );
            }
            return;
        }
        if(hasPermissions(context,permissions)){
            if(callback != null){
                callback.onResult(
                        true,
                        permissions == null ? new ArrayList<>() : Arrays.asList(permissions),
                        new ArrayList<>(),
                        false
                );
            }
            return;
        }
        if(context instanceof FragmentActivity){
            PermissionRequester requester = new PermissionRequester((FragmentActivity)context);
            requester.dispatchRequest(callback,permissions);
        }else {
            EdPermissionsActivity.startRequest(context,callback,permissions);
        }
    }

    public void dispatchRequest(PermissionCallback callback, String... permissions){
        // Filtering first means a list with no valid names reports success with an empty granted
        // list and never opens a request.
        String[] list = filterPermissions(permissions);
        if(hasPermissions(AppContext.getContext(),list)){
            callback.onResult(
                    true,
                    list == null ? new ArrayList<>() : Arrays.asList(list),
                    new ArrayList<>(),
                    false
            );
            return;
        }
        if(fragmentManager == null){
            callback.onResult(
                    false,
                    new ArrayList<>(),
                    list == null ? new ArrayList<>() : Arrays.asList(list),
                    false
            );
            return;
        }
        EdPermissionsFragment fragment = obtainFragment();
        if(fragment == null){
            callback.onResult(
                    false,
                    new ArrayList<>(),
                    list == null ? new ArrayList<>() : Arrays.asList(list),
                    false
            );
            return;
        }
        fragment.requestWithCallback(list,callback);
    }

    public interface PermissionCallback{
        /**
         * Every call shown here passes false for isForever. On failure, unapplied carries the
         * filtered names.
         */
        void onResult(boolean result, List<String> granted, List<String> unapplied, boolean isForever);
    }
}
