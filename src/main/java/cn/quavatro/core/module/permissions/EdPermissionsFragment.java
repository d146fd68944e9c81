/*
 * Headless fragment that requests runtime permissions for its host activity and reports them
 * through a callback. requestWithCallback stores the callback and starts the request.
 * onRequestPermissionsResult splits the results into granted and denied lists, calls the callback
 * once, then removes the fragment from its manager.
 */
package cn.quavatro.core.module.permissions;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.permission.PermissionRequester;

import java.util.ArrayList;
import java.util.List;

public class EdPermissionsFragment extends Fragment {
    /**
     * Set by requestWithCallback and cleared once the result has been delivered.
     */
    private PermissionRequester.PermissionCallback callback;
    private static final int REQUEST_CODE = 102;

    /**
     * True as soon as any listed permission has no rationale to show. False for a null or empty
     * list, or while the fragment has no activity.
     */
    public boolean hasPermanentlyDenied(List<String> permissions){
        FragmentActivity activity = getActivity();
        if(permissions == null || permissions.size()<1 || activity == null){
            return false;
        }
        for(int i = 0,c=permissions.size();i<c;i++){
            if(!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),  permissions.get(i))){
                return true;
            }
        }
        return false;
    }

    public void requestWithCallback(String[] permissions, PermissionRequester.PermissionCallback callback){
        this.callback = callback;
        // Calling the fragment's own requestPermissions routes the result back to this fragment's
        // onRequestPermissionsResult.
        super.requestPermissions(permissions,REQUEST_CODE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the stored callback across configuration changes such as
        // rotation while the system dialog is open.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returning no view keeps the fragment invisible.
        return null;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CODE){
            // With no callback, the fragment only removes itself, and any failure during removal
            // is ignored.
            if(this.callback == null){
                try {
                    FragmentManager manager = getFragmentManager();
                    if(manager!=null && !manager.isDestroyed()){
                        manager.beginTransaction().remove(this).commitNowAllowingStateLoss();
                    }
                }catch (Exception ignore){}
                return;
            }
            // 授权成功的权限
            List<String> success = new ArrayList<>();
            // 授权失败的权限
            List<String> defeat = new ArrayList<>();
            for(int i = 0,c=permissions.length;i<c;i++){
                // An empty permission name counts as granted whatever its result.
                if(grantResults[i] == PackageManager.PERMISSION_GRANTED || TextUtils.isEmpty(permissions[i])){
                    success.add(permissions[i]);
                }else{
                    defeat.add(permissions[i]);
                }
            }
            // The request counts as granted only when results came back and nothing was denied.
            this.callback.onResult(permissions.length > 0 && defeat.isEmpty(),success,defeat,hasPermanentlyDenied(defeat));
            // Cleared before removal, so a later result with this code finds no callback and only
            // removes the fragment.
            this.callback = null;
            try {
                FragmentManager manager = getFragmentManager();
                // commitNow removes the fragment at once, and the state-loss variant lets it run
                // even after the host has saved its state.
                if(manager!=null && !manager.isDestroyed()){
                    manager.beginTransaction().remove(this).commitNowAllowingStateLoss();
                }
            }catch (Exception ignore){}
        }
    }
}
