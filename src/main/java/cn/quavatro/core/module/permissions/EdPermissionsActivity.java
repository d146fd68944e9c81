/*
 * Requests runtime permissions from any Context by launching itself as a separate activity and
 * reporting the outcome through a callback. startRequest hands the callback over in a static
 * field, and onCreate moves it into the instance and clears the static. onCreate then asks the
 * system for the permissions. onRequestPermissionsResult splits the results into granted and
 * denied lists, calls the callback once and finishes the activity.
 */
package cn.quavatro.core.module.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import app.cache.CacheStore;
import app.device.util.ClickFilter;
import app.permission.PermissionRequester;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 做一个内部申请自有权限的Activity对象,需要使用权限的时候使用此Activity
 */

public class EdPermissionsActivity extends Activity  {

    private static final int REQUEST_CODE = 102;

    private PermissionRequester.PermissionCallback callback;

    /**
     * Written by startRequest and taken by the next onCreate; a second startRequest before that
     * onCreate replaces it.
     */
    private static PermissionRequester.PermissionCallback pendingCallback;

    /**
     * True as soon as any listed permission has no rationale to show, which after a denial is how
     * the system marks "don't ask again". False for a null or empty list.
     */
    private boolean hasPermanentlyDenied(List<String> permissions){
        if(permissions == null || permissions.size()<1){
            return false;
        }
        Activity activity = this;
        for(int i = 0,c=permissions.size();i<c;i++){
            if(!ActivityCompat.shouldShowRequestPermissionRationale(activity,  permissions.get(i))){
                return true;
            }
        }
        return false;
    }


    public static void  startRequest(Context context,PermissionRequester.PermissionCallback callback,final String... permissions){
        // When the click filter reports a repeat for the "permissions" key, this returns without
        // ever calling the callback.
        if(CacheStore.getByClass(ClickFilter.class).isRepeatClick("permissions")){
            return;
        }
        if(context == null){
            if(callback!=null){
                callback.onResult(false, new ArrayList<String>(),new ArrayList<String>(),false);
            }
            return;
        }
        // When everything is already granted, no activity starts; the callback gets success with
        // the requested names and an empty denied list.
        if(PermissionRequester.hasPermissions(context,permissions)){
            if(callback!=null){
                callback.onResult(true, permissions==null?new ArrayList<String>():Arrays.asList(permissions),new ArrayList<String>(),false);
            }
            return;
        }
        try{
            pendingCallback = callback;
            Intent intent = new Intent(context,EdPermissionsActivity.class);
            intent.putExtra("permissions",permissions);
            // NEW_TASK lets a Context that is not an activity, such as the application, start this
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }catch (Exception e){
            // If the launch fails, the callback is dropped without being called.
            pendingCallback = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 把 pendingCallback 存入当前实例，立即清空静态变量防止内存泄漏
        this.callback = pendingCallback;
        // Clearing the static at once leaves this activity holding the only reference to the
        // callback.
        pendingCallback = null;
        final String[] mPermissions = getIntent().getStringArrayExtra("permissions");
        if(this.callback == null){
            // 没有回调，直接关闭
            finish();
        }else if(PermissionRequester.hasPermissions(this,mPermissions)){
            // 已经授权，直接回调
            this.callback.onResult(true, mPermissions==null?new ArrayList<String>():Arrays.asList(mPermissions),new ArrayList<String>(),false);
            this.callback = null;
            finish();
        }else{
            // The result comes back in onRequestPermissionsResult under REQUEST_CODE.
            ActivityCompat.requestPermissions(this, mPermissions,REQUEST_CODE);
        }
    }

    @Override
    public void onDestroy() {
        // 清除所有引用防止内存泄漏
        this.callback = null;
        pendingCallback = null;
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CODE){
            if(this.callback == null){
                finish();
                return;
            }
            // 授权成功的权限
            List<String> success = new ArrayList<>();
            // 授权失败的权限
            List<String> defeat = new ArrayList<>();
            for(int i = 0,c=permissions.length;i<c;i++){
                // An empty permission name counts as granted whatever its result. Example:
                // "CAMERA" denied and "" denied give success [""] and defeat ["CAMERA"].
                if(grantResults[i] == PackageManager.PERMISSION_GRANTED || TextUtils.isEmpty(permissions[i])){
                    success.add(permissions[i]);
                }else{
                    defeat.add(permissions[i]);
                }
            }
            // The request counts as granted only when results came back and nothing landed in the denied list.
            this.callback.onResult(permissions.length > 0 && defeat.isEmpty(),success,defeat,hasPermanentlyDenied(defeat));
            // 回调后清空引用
            this.callback = null;
            finish();
        }
    }
}
