/*
 * Connects the share framework to the Tencent SDK for QQ and Qzone login and sharing. init stores
 * the app key as config, and initialize accepts the key only when a file provider is also
 * configured. ensureTencent lazily builds the single Tencent instance that login, logout2 and
 * doShare use. doShare checks that the QQ app is installed, sends non-Qzone text by intent and
 * otherwise hands off to the superclass. shareData dispatches a QqParamsBuilder bundle to the
 * matching SDK call, and results come back through onActivityResult into one reused QqListener
 * that forwards them to the current ShareCallback.
 */
package app.share.wechat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.quavatro.social.common.ShareIntent;

import com.tencent.connect.common.Constants;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import app.share.ShareHandler;
import app.share.ShareManager;
import app.share.content.ShareContent;
import app.share.content.TextContent;
import app.share.convert.ContentConverter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class QqPlatform extends ShareHandler<Bundle> {
    /**
     * Login and every share use this one listener, and each request swaps in its own callback, so
     * only the latest request's callback receives a result.
     */
    private QqListener listener;
    private Tencent tencent;

    public static void init(String appKey) {
        Map<String, String> params = new HashMap<>();
        params.put("appkey", appKey);
        ShareManager.setConfig(QqPlatform.class, params);
    }

    /**
     * Reuses the existing listener when there is one, because onActivityResult hands SDK results
     * to this field.
     */
    private QqListener wrapListener(ShareManager.ShareCallback callback) {
        if (listener == null) {
            listener = new QqListener(callback);
        } else {
            listener.setListener(callback);
        }
        return listener;
    }

    private Tencent ensureTencent(Context context) {
        if (tencent == null) {
            // The permission flag is set before createInstance. The instance is built only once,
            // with the application context and the framework's file provider.
            Tencent.setIsPermissionGranted(true);
            tencent = Tencent.createInstance(getParam("appkey"),
                    context.getApplicationContext(), ShareManager.getFileProvider());
        }
        return tencent;
    }

    @Override
    public ContentConverter<Bundle> createConverter(String name) {
        return new QqParamsBuilder(name);
    }


    @Override
    public void login(Activity activity, ShareManager.ShareCallback callback) {
        ensureTencent(activity.getApplicationContext());
        // SSO login needs the QQ app installed and supporting it. Otherwise the callback gets -1
        // at once and no SDK login starts.
        if (tencent.isQQInstalled(activity.getApplicationContext()) &&
                tencent.isSupportSSOLogin(activity)) {
            HashMap<String, Object> params = new HashMap<>();
            // Asks for scope "all" with the QR-code and download-URL options turned off.
            params.put(Constants.KEY_SCOPE, "all");
            params.put(Constants.KEY_QRCODE, false);
            params.put(Constants.KEY_ENABLE_SHOW_DOWNLOAD_URL, false);
            tencent.login(activity, wrapListener(callback), params);
        } else if (callback != null) {
            callback.onResult(-1, "调用QQ客户端失败!", null);
        }
    }

    @Override
    public void logout2(Context context) {
        ensureTencent(context);
        tencent.logout(context.getApplicationContext());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 11101 is the login request; the other codes are share/API requests
        if (requestCode == 11101 && listener != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, listener);
            return;
        }
        if ((requestCode == 10100 || requestCode == 10103 || requestCode == 10104 || requestCode == 11103)
                && listener != null) {
            // For the listed codes, handleResultData parses the data and delivers it to the same
            // listener.
            Tencent.handleResultData(data, listener);
        }
    }

    @Override
    public boolean initialize(Context context, Map<String, String> params) {
        // Valid only with a non-empty app key and a configured file provider, because
        // ensureTencent passes both to createInstance.
        return !(params == null || TextUtils.isEmpty(params.get("appkey")) ||
                TextUtils.isEmpty(ShareManager.getFileProvider()));
    }

    @Override
    public void release() {
        super.release();
        // Clearing both references makes the next login or share build a new Tencent instance and
        // a new listener.
        listener = null;
        if (tencent == null) {
            return;
        }
        tencent = null;
    }

    @Override
    public void shareWithParams(Activity activity, Map<String, String> content,
                                ShareManager.ShareCallback callback) {
        // none to do
    }

    @Override
    public void doShare(Activity activity, String name, ShareContent shareContent,
                        ShareManager.ShareCallback callback) {
        ensureTencent(activity.getApplicationContext());
        // Checked first, so a missing QQ app fails with -1 before any conversion.
        if (!tencent.isQQInstalled(activity.getApplicationContext())) {
            if (callback != null) {
                callback.onResult(-1, "调用QQ客户端失败!", null);
            }
            return;
        }
        // QqParamsBuilder.convertText yields null for non-Qzone names, so text for QQ goes as a
        // text intent aimed at the QQ app's JumpActivity. Code 2 here means only that the activity
        // started.
        if (!"qzone".equals(name) && shareContent instanceof TextContent) {
            if (ShareIntent.createTextIntent(((TextContent) shareContent).getText())
                    .setTargetComponent("com.tencent.mobileqq",
                            "com.tencent.mobileqq.activity.JumpActivity")
                    .tryStart(activity)) {
                if (callback != null) {
                    callback.onResult(2, "", null);
                }
            } else if (callback != null) {
                callback.onResult(-1, "调用QQ客户端失败!", null);
            }
            return;
        }
        super.doShare(activity, name, shareContent, callback);
    }

    @Override
    public void shareData(Activity activity, String name, Bundle share,
                          ShareManager.ShareCallback callback) {
        // A null bundle means the converter could not build one, for example an image with no
        // cached file.
        if (share == null) {
            if (callback != null) {
                callback.onResult(-1, "转换分享内容失败!", null);
            }
            return;
        }
        // shareData uses tencent without creating it, so ensureTencent must run first, as doShare
        // does before delegating. Qzone bundles with req_type 1 go to shareToQzone, other Qzone
        // bundles go to publishToQzone, and QQ bundles go to shareToQQ.
        if ("qzone".equals(name)) {
            if (1 == share.getInt("req_type")) {
                tencent.shareToQzone(activity, share, wrapListener(callback));
            } else {
                tencent.publishToQzone(activity, share, wrapListener(callback));
            }
        } else {
            tencent.shareToQQ(activity, share, wrapListener(callback));
        }
    }

    /**
     * Adapts SDK UI callbacks to a ShareCallback. onCancel, onComplete and onError each report and
     * then clear the callback, so a later duplicate event is ignored.
     */
    public static class QqListener implements IUiListener {
        private ShareManager.ShareCallback listener;

        public QqListener(ShareManager.ShareCallback callback) {
            listener = callback;
        }

        public void setListener(ShareManager.ShareCallback callback) {
            listener = callback;
        }

        @Override
        public void onCancel() {
            if (listener == null) {
                return;
            }
            listener.onResult(-1, "用户取消当前操作!", null);
            listener = null;
        }

        @Override
        public void onComplete(Object response) {
            if (listener == null) {
                return;
            }

            // The response counts as a login result only when it is a JSONObject with both openid
            // and access_token. A JSON reply that has "ret" but lacks those gets code 2 with no
            // data, and anything else gets -1.
            JSONObject json = null;
            if (null != response && response instanceof JSONObject) {
                json = (JSONObject) response;
            }
            if (json == null || !json.has("openid") || !json.has("access_token")) {
                if (json != null && json.has("ret")) {
                    listener.onResult(2, "", null);
                } else {
                    listener.onResult(-1, "获取参数失败!", null);
                }
            } else {
                // Every non-null value is copied as a string before type is set to "qq". For
                // example {"openid":"a","access_token":"b","ret":0} becomes openid=a,
                // access_token=b, ret=0, type=qq. JSONObject.NULL is not Java null, so such
                // entries become the text "null".
                Map<String, String> token = new HashMap<>();
                Iterator<String> iterator = json.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Object obj = json.opt(key);
                    if (obj == null) {
                        continue;
                    }
                    token.put(key, obj + "");
                }
                token.put("type", "qq");
                listener.onResult(2, "", token);
            }
            listener = null;
        }

        @Override
        public void onError(UiError uiError) {
            if (listener == null) {
                return;
            }
            listener.onResult(-1, "" + uiError.errorMessage, null);
            listener = null;
        }

        @Override
        public void onWarning(int i) {
            if (listener == null) {
                return;
            }
            // Unlike the other callbacks, this one keeps the callback attached, so a later
            // complete, error or cancel can still reach it.
            listener.onResult(-1, "", null);
        }
    }
}
