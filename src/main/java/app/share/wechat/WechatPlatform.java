/*
 * Connects the app's share framework to the WeChat SDK for login, sharing and payment. The IWXAPI
 * is created lazily by getApi from the app id stored under "appkey" by init. Login, doShare and
 * shareWithParams each check that the api exists and the client is installed before calling send.
 * send parks the caller's callback in the single callback field and issues the request. WeChat's
 * answer arrives in onResp, which maps error codes to 2 for success or -1 for failure and then
 * clears the field. Because only one callback is held, a second request sent before a response
 * replaces the first request's pending callback.
 */
package app.share.wechat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.share.ShareHandler;
import app.share.ShareManager;
import app.share.ShareManager.ShareCallback;
import app.share.content.ShareContent;
import app.share.convert.ContentConverter;

import java.util.HashMap;
import java.util.Map;

/**
 * 微信分享、登录和支付实现类
 */
public class WechatPlatform extends ShareHandler<WXMediaMessage> implements IWXAPIEventHandler {

    /**
     * Callback for the request in flight: set by send, cleared either by onResp or when sendReq
     * fails immediately.
     */
    private ShareCallback callback;
    /**
     * Created on the first getApi call with a non-null context and reset to null by release.
     */
    private IWXAPI api;

    /**
     * Stores the app id under "appkey", the key that initialize, supportsParams and getParam look
     * up.
     */
    public static void init(String key){
        Map<String,String> config=new HashMap<>();
        config.put("appkey",key);
        ShareManager.setConfig(WechatPlatform.class, config);
    }

    /**
     * A null map, or a missing or empty "appkey", returns false.
     */
    @Override
    public boolean initialize(Context context, Map<String, String> params) {
        // The app id under "appkey" is all the platform needs; the api itself is created lazily.
        return params != null && !TextUtils.isEmpty(params.get("appkey"));
    }

    @Override
    public ContentConverter createConverter(String type) {
        return new WechatMessageFactory(type);
    }

    @Override
    public void login(Activity context, ShareCallback callback) {
        // getApi leaves api null only when it is not yet created and the context is null, which
        // leads to the init-failure result below.
        getApi(context);
        if (api == null) {
            if (callback != null) {
                callback.onResult(-1, "初始化失败!", null);
            }
        } else if (!api.isWXAppInstalled()) {
            if (callback != null) {
                callback.onResult(-1, "未发现微信客户端!", null);
            }
        } else {
            SendAuth.Req req = new SendAuth.Req();
            // Requests the userinfo scope and uses the app's package name as the state value.
            req.scope = "snsapi_userinfo";
            req.state = context.getPackageName();
            send(req, callback);
        }
    }

    /**
     * The callback is stored before sendReq so that onResp can reach it; on an immediate send
     * failure it is reported and cleared, so a later onResp finds nothing to call.
     */
    private void send(BaseReq req, ShareCallback callback) {
        this.callback = callback;
        if (!api.sendReq(req)) {
            if (callback != null) {
                callback.onResult(-1, "调用微信客户端失败!", null);
            }
            this.callback=null;
        }
    }

    @Override
    public boolean supportsParams(Map<String, String> params) {
        return params != null && !TextUtils.isEmpty(params.get("appkey"));
    }

    @Override
    public void shareWithParams(Activity context, Map<String, String> params, ShareCallback callback) {
        // appId comes from the configured key, not from params, and packageValue is fixed to
        // "Sign=WXPay"; the other fields are copied from params.
        PayReq request = new PayReq();
        request.appId = getParam("appkey");
        request.partnerId = params.get("partnerId");
        request.prepayId = params.get("prepayId");
        request.nonceStr = params.get("nonceStr");
        request.timeStamp = params.get("timeStamp");
        request.packageValue = "Sign=WXPay";
        request.sign = params.get("sign");

        // If any of the six values is null or empty, the call fails with -1 before the api is
        // created or touched.
        if (TextUtils.isEmpty(request.appId)
                || TextUtils.isEmpty(request.partnerId)
                || TextUtils.isEmpty(request.prepayId)
                || TextUtils.isEmpty(request.nonceStr)
                || TextUtils.isEmpty(request.timeStamp)
                || TextUtils.isEmpty(request.sign)) {
            if (callback != null) {
                callback.onResult(-1, "参数不完整!", null);
            }
        } else {
            getApi(context);
            if (api == null) {
                if (callback != null) {
                    callback.onResult(-1, "初始化失败!", null);
                }
            } else if (!api.isWXAppInstalled()) {
                if (callback != null) {
                    callback.onResult(-1, "未发现微信客户端!", null);
                }
            } else {
                // The callback stays pending until a response arrives.
                send(request, callback);
            }
        }
    }


    @Override
    public void release() {
        // Unregistering and nulling the api makes the next getApi build a fresh instance.
        super.release();
        if (api != null) {
            api.unregisterApp();
            api.detach();
            api = null;
        }
    }

    @Override
    public void logout2(Context context) {

    }

    @Override
    public void doShare(Activity context, String shareTo, ShareContent content, ShareCallback callback) {
        // Content reaches ShareHandler's doShare only when the api exists and the WeChat client is
        // installed; otherwise the callback gets -1 with a reason.
        this.getApi(context);
        if (this.api == null) {
            if (callback != null) {
                callback.onResult(-1, "初始化失败!", null);
            }
        } else if (!this.api.isWXAppInstalled()) {
            if (callback != null) {
                callback.onResult(-1, "未发现微信客户端!", null);
            }
        } else {
            super.doShare(context, shareTo, content, callback);
        }
    }

    public boolean isContentSupported(Map<String, String> params) {
        return true;
    }


    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // A response with no pending callback, such as one after a failed send, is ignored.
        if (callback == null) {
            return;
        }
        // On successful auth the callback gets 2 and a map with type "weixin" and the
        // authorization code for the caller to exchange.
        if (baseResp.getType() == 1 && baseResp instanceof SendAuth.Resp) {
            int code = baseResp.errCode;
            switch (code) {
                case BaseResp.ErrCode.ERR_OK:
                    Map<String, String> userInfo = new HashMap<>();
                    userInfo.put("type", "weixin");
                    userInfo.put("code", ((SendAuth.Resp) baseResp).code);
                    callback.onResult(2, "", userInfo);
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    callback.onResult(-1, "用户取消了授权", null);
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    callback.onResult(-1, "用户拒绝了授权", null);
                    break;
                default:
                    callback.onResult(-1, "授权失败:" + baseResp.errStr, null);
                    break;
            }
        } else if (baseResp.getType() == 2 && baseResp instanceof SendMessageToWX.Resp) {
            int code = baseResp.errCode;
            switch (code) {
                case BaseResp.ErrCode.ERR_OK:
                    callback.onResult(2, "", null);
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    callback.onResult(-1, "用户取消了分享", null);
                    break;
                default:

                    callback.onResult(-1, "分享失败:" + baseResp.errStr, null);
                    break;
            }
        } else if (baseResp.getType() == 2 && baseResp instanceof SendMessageToWX.Resp) {
            int code = baseResp.errCode;
            switch (code) {
                case BaseResp.ErrCode.ERR_OK:
                    callback.onResult(2, "", null);
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    callback.onResult(-1, "用户取消了分享", null);
                    break;
                default:

                    callback.onResult(-1, "分享失败:" + baseResp.errStr, null);
                    break;
            }

            // 处理微信的支付结果回调
        } else if (baseResp.getType() == 5 && baseResp instanceof PayResp) {
            // Every failure code falls through to default, so the message passed on is WeChat's
            // own errStr.
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    callback.onResult(2, "", null);
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    //用户取消
                    callback.onResult(-1, "用户取消了支付", null);
                    break;
                case BaseResp.ErrCode.ERR_SENT_FAILED:
                    //发送失败
                case BaseResp.ErrCode.ERR_UNSUPPORT:
                    //不支持
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    //授权失败
                case BaseResp.ErrCode.ERR_COMM:
                    //一般错误
                default:
                    callback.onResult(-1, baseResp.errStr, null);
                    break;
            }
        }
        // The callback is cleared after any response, including types that match no branch, so
        // each callback is fired at most once from here.
        callback = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public ShareCallback getCallback() {
        return callback;
    }

    public IWXAPI getApi(Context context) {
        // The api is built once from the application context and registered with the same app id;
        // a null context with no api yet returns null.
        if (this.api == null && context != null) {
            String appId = getParam("appkey");
            this.api = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId);
            this.api.registerApp(appId);
        }

        return this.api;
    }

    @Override
    public void shareData(Activity context, String shareTo, WXMediaMessage shareMessage, ShareCallback callback) {
        if (this.api != null && shareMessage != null) {
            // "timeline" maps to scene 1 and "favorite" to scene 2; any other value, including
            // null, falls back to scene 0.
            int scene = 0;
            if ("timeline".equals(shareTo)) {
                scene = 1;
            } else if ("favorite".equals(shareTo)) {
                scene = 2;
            }

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "";
            req.message = shareMessage;
            req.scene = scene;
            send(req, callback);
        } else if (callback != null) {
            callback.onResult(-1, "转换分享内容失败!", null);
        }

    }
}
