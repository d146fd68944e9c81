// Stand-in for io.github.sinaweibosdk:core 11.11.1 (WBAPIFactory): plain sign-in and share through the Weibo app,
// without the SDK's native SSO libraries (see IWBAPI).
package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.share.WbShareCallback;

/**
 * Sign-in starts the Weibo app's SSOActivity (request 32973) and reads the token extras it returns;
 * a share starts the app's composer and reads "_weibo_resp_errcode" (0 done, 1 cancelled, else an
 * error) from the result.
 */
public class WBAPIFactory {
    private static final String WEIBO_PACKAGE = "com.sina.weibo";

    public static IWBAPI createWBAPI(Context context) {
        return new WeiboApi(context.getApplicationContext());
    }

    private static class WeiboApi implements IWBAPI {
        private final Context context;
        private AuthInfo authInfo;
        private WbAuthListener authListener;

        WeiboApi(Context context) {
            this.context = context;
        }

        @Override
        public void registerApp(Context context, AuthInfo authInfo) {
            // The stub only stores the AuthInfo for authorizeClient and ignores the context. The
            // SDK's registerApp instead sets up its SSO components at this point.
            this.authInfo = authInfo;
        }

        @Override
        public boolean isWBAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean isWBAppSupportMultipleImage() {
            return isWBAppInstalled();
        }

        @Override
        public void authorizeClient(Activity activity, WbAuthListener listener) {
            authListener = listener;
            Intent intent = new Intent().setClassName(WEIBO_PACKAGE, "com.sina.weibo.SSOActivity");
            if (authInfo != null) {
                intent.putExtra("appKey", authInfo.getAppKey()).putExtra("redirectUri", authInfo.getRedirectUrl())
                        .putExtra("scope", authInfo.getScope()).putExtra("packagename", authInfo.getPackageName());
            }
            activity.startActivityForResult(intent, 32973);
        }

        @Override
        public void authorizeCallback(Activity activity, int requestCode, int resultCode, Intent data) {
            WbAuthListener listener = authListener;
            if (requestCode != 32973 || listener == null) {
                return;
            }
            authListener = null;
            Bundle extras = data == null ? null : data.getExtras();
            if (resultCode != Activity.RESULT_OK || extras == null) {
                listener.onCancel();
            } else if (extras.containsKey("error")) {
                listener.onError(new UiError(-1, extras.getString("error"), extras.getString("error_description")));
            } else {
                listener.onComplete(Oauth2AccessToken.parseAccessToken(extras));
            }
        }

        @Override
        public void shareMessage(Activity activity, WeiboMultiMessage message, boolean clientOnly) {
            // clientOnly is ignored: the intent always targets the Weibo app. With false, the SDK
            // can fall back to sharing through a web page when the app is missing.
            Intent intent = new Intent("com.sina.weibo.sdk.action.ACTION_WEIBO_ACTIVITY").setPackage(WEIBO_PACKAGE);
            intent.putExtras(message.writeToBundle(new Bundle()));
            activity.startActivityForResult(intent, 10001);
        }

        @Override
        public void doResultIntent(Intent data, WbShareCallback callback) {
            if (data == null || callback == null) {
                return;
            }
            int code = data.getIntExtra("_weibo_resp_errcode", -1);
            if (code == 0) {
                callback.onComplete();
            } else if (code == 1) {
                callback.onCancel();
            } else {
                callback.onError(new UiError(code, data.getStringExtra("_weibo_resp_errstr"), null));
            }
        }
    }
}
