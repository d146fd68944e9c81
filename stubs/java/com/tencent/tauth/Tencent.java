// Stand-in for the QQ open SDK (com.tencent.tauth:qqopensdk): plain sign-in and share through the QQ app.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.Map;

/**
 * Requests go to the QQ app with startActivityForResult (login 11101, QQ share 10103, Qzone 10104);
 * its answer comes back through onActivityResultData/handleResultData: "key_response" (JSON) is
 * completion, "key_error_code" an error, anything else a cancel.
 */
public class Tencent {
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static boolean permissionGranted;
    private final String appId;
    private final String authorities;

    private Tencent(String appId, String authorities) {
        this.appId = appId;
        this.authorities = authorities;
    }

    public static void setIsPermissionGranted(boolean granted) {
        permissionGranted = granted;
    }

    public static Tencent createInstance(String appId, Context context, String authorities) {
        return new Tencent(appId, authorities);
    }

    public boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isSupportSSOLogin(Activity activity) {
        return isQQInstalled(activity);
    }

    public int login(Activity activity, IUiListener listener, Map<String, Object> params) {
        Intent intent = request("com.tencent.open.agent.AgentActivity", new Bundle());
        intent.putExtra("scope", String.valueOf(params.get("scope")));
        activity.startActivityForResult(intent, 11101);
        return 0;
    }

    /**
     * This empty body clears nothing, whereas the QQ SDK's logout drops the stored login session.
     */
    public void logout(Context context) {
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        activity.startActivityForResult(request("com.tencent.mobileqq.activity.JumpActivity", params), 10103);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        activity.startActivityForResult(request("com.tencent.mobileqq.activity.JumpActivity", params), 10104);
    }

    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        shareToQzone(activity, params, listener);
    }

    private Intent request(String activityName, Bundle params) {
        return new Intent().setClassName(QQ_PACKAGE, activityName).putExtras(params)
                .putExtra("appid", appId).putExtra("authorities", authorities);
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (resultCode != Activity.RESULT_OK) {
            listener.onCancel();
            return true;
        }
        return handleResultData(data, listener);
    }

    public static boolean handleResultData(Intent data, IUiListener listener) {
        if (data == null || listener == null) {
            return false;
        }
        if (data.hasExtra("key_error_code")) {
            listener.onError(new UiError(data.getIntExtra("key_error_code", -1),
                    data.getStringExtra("key_error_msg"), data.getStringExtra("key_error_detail")));
        } else if (data.hasExtra("key_response")) {
            try {
                listener.onComplete(new JSONObject(data.getStringExtra("key_response")));
            } catch (Exception e) {
                listener.onError(new UiError(-4, e.getMessage(), null));
            }
        } else {
            listener.onCancel();
        }
        return true;
    }
}
