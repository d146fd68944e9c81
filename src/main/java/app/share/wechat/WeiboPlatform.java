/*
 * Connects the share framework to the Weibo SDK for login and sharing. init stores the app key and
 * redirect URL, and createApi builds and registers a new IWBAPI from them. initialize, login and
 * shareData each call createApi, and each call replaces the stored api. Share results reach the
 * app through onActivityResult, which passes the intent to the one WeiboShareListener kept in a
 * field, while each login gets its own WeiboAuthListener. Every listener callback reports once to
 * its ShareCallback and then drops it.
 */
package app.share.wechat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.quavatro.core.BaseApplication;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AccessTokenHelper;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.sina.weibo.sdk.share.WbShareCallback;

import app.log.Logger;
import app.share.ShareHandler;
import app.share.ShareManager;
import app.share.convert.ContentConverter;

import java.util.HashMap;
import java.util.Map;

public class WeiboPlatform extends ShareHandler<WeiboMultiMessage> {
    /**
     * A single reusable share listener: each shareData call replaces its callback, and release
     * clears it.
     */
    private WeiboShareListener callback;
    private IWBAPI api;

    public static void init(String appKey, String redirectUrl) {
        Map<String, String> params = new HashMap<>();
        params.put("appkey", appKey);
        params.put("redirectUrl", redirectUrl);
        ShareManager.setConfig(WeiboPlatform.class, params);
    }

    /**
     * Creates the listener on first use and afterwards only swaps its callback, so the hasListener
     * check in onActivityResult applies to the latest request.
     */
    private WeiboShareListener wrapCallback(ShareManager.ShareCallback callback) {
        if (this.callback == null) {
            this.callback = new WeiboShareListener();
        }
        return this.callback.withListener(callback);
    }

    /**
     * Every call makes and registers a new API object and stores it in api. onActivityResult
     * therefore uses the instance from the latest initialize, login or share.
     */
    private IWBAPI createApi(Context context) {
        api = WBAPIFactory.createWBAPI(context.getApplicationContext());
        api.registerApp(context.getApplicationContext(), new AuthInfo(context.getApplicationContext(),
                getParam("appkey"), getParam("redirectUrl"), "all"));
        return api;
    }

    @Override
    public ContentConverter<WeiboMultiMessage> createConverter(String name) {
        return new WeiboParamsBuilder(name);
    }

    @Override
    public void login(Activity activity, ShareManager.ShareCallback callback) {
        // Login needs the Weibo app installed. Without it the callback gets -1 and no
        // authorization starts.
        if (createApi(activity) == null || !api.isWBAppInstalled()) {
            if (callback != null) {
                callback.onResult(-1, "调用微博客户端失败!", null);
            }
            return;
        }
        // Each login gets its own auth listener, separate from the shared share listener.
        api.authorizeClient(activity, new WeiboAuthListener(callback));
    }

    @Override
    public void logout2(Context context) {
        if (context != null) {
            // Logout only clears the access token the SDK stored for the app, and a null context
            // does nothing.
            AccessTokenHelper.clearAccessToken(context.getApplicationContext());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No api means no login or share was started through this handler, so there is nothing to
        // route.
        if (api == null) {
            return;
        }
        // This method receives no activity, so the authorization callback is given the top
        // activity from the application's tracker. Share results are forwarded only while the
        // share listener still holds a callback, so an already-reported share is not reported
        // again.
        api.authorizeCallback(BaseApplication.getInstance().getLifecycleHelper().getActivityTracker().getTopActivity(),
                requestCode, resultCode, data);
        if (callback != null && callback.hasListener()) {
            api.doResultIntent(data, callback);
        }
    }

    @Override
    public boolean initialize(Context context, Map<String, String> params) {
        // Both the app key and the redirect URL must be non-empty, because createApi passes them
        // to AuthInfo.
        if (params == null || TextUtils.isEmpty(params.get("appkey")) ||
                TextUtils.isEmpty(params.get("redirectUrl"))) {
            return false;
        }
        createApi(context);
        return true;
    }

    @Override
    public void release() {
        super.release();
        // With api cleared, onActivityResult does nothing until createApi runs again.
        api = null;
        clearCallback();
    }

    @Override
    public void shareData(Activity activity, String name,
                          WeiboMultiMessage share,
                          ShareManager.ShareCallback callback) {
        if (share == null) {
            if (callback != null) {
                callback.onResult(-1, "转换分享内容失败!", null);
            }
            return;
        }
        // The callback is attached before shareMessage because the result arrives later through
        // onActivityResult. A new api is also created for this share.
        wrapCallback(callback);
        createApi(activity).shareMessage(activity, share, false);
    }

    @Override
    public void shareWithParams(Activity activity, Map<String, String> content,
                                ShareManager.ShareCallback callback) {
        // none to do
    }

    /**
     * Drops the share listener, so the next share creates a new one.
     */
    public void clearCallback() {
        if (callback != null) {
            callback = null;
        }
    }

    /**
     * Receives the share outcome from doResultIntent. Cancel and error report -1 and completion
     * reports 2, each clearing the callback afterwards.
     */
    public static class WeiboShareListener implements WbShareCallback {
        private ShareManager.ShareCallback listener;

        public ShareManager.ShareCallback getListener() {
            return listener;
        }

        public boolean hasListener() {
            return listener != null;
        }

        /**
         * Returns this so that wrapCallback can set the callback and return the listener in one
         * step.
         */
        public WeiboShareListener withListener(ShareManager.ShareCallback callback) {
            listener = callback;
            return this;
        }

        @Override
        public void onCancel() {
            if (listener != null) {
                listener.onResult(-1, "用户取消了分享", null);
            }
            listener = null;
        }

        @Override
        public void onComplete() {
            if (listener != null) {
                listener.onResult(2, "", null);
            }
            listener = null;
        }

        @Override
        public void onError(UiError uiError) {
            // The error is logged together with whether a callback was waiting, even when none
            // was.
            Logger.warn("onError", listener != null, uiError.errorMessage, uiError.errorDetail);
            if (listener != null) {
                listener.onResult(-1, "分享失败，请重试!", null);
            }
            listener = null;
        }
    }

    public static class WeiboAuthListener implements WbAuthListener {
        private ShareManager.ShareCallback listener;

        public WeiboAuthListener(ShareManager.ShareCallback callback) {
            listener = callback;
        }

        public void setListener(ShareManager.ShareCallback callback) {
            listener = callback;
        }

        @Override
        public void onCancel() {
            if (listener != null) {
                listener.onResult(-1, "用户取消当前操作!", null);
            }
            listener = null;
        }

        @Override
        public void onComplete(Oauth2AccessToken token) {
            // The token map is built before the null check, so it is created even when no callback
            // waits. expires_in holds getExpiresTime() as text, and phone_num is always empty.
            Map<String, String> info = new HashMap<>();
            info.put("type", "weibo");
            info.put("uid", token.getUid());
            info.put("access_token", token.getAccessToken());
            info.put("refresh_token", token.getRefreshToken());
            info.put("phone_num", "");
            info.put("expires_in", token.getExpiresTime() + "");
            if (listener != null) {
                listener.onResult(2, "", info);
            }
            listener = null;
        }

        @Override
        public void onError(UiError uiError) {
            if (listener != null) {
                listener.onResult(-1, "操作出错:" + uiError.errorMessage, null);
            }
            listener = null;
        }
    }
}
