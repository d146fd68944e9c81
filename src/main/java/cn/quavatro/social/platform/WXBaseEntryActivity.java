/*
 * Receives WeChat SDK callbacks in a short-lived activity and forwards them to the shared
 * WechatPlatform handler. onCreate asks the handler's SDK API to parse the launching intent with
 * this activity as the event handler, and the SDK then calls onReq or onResp, which forward and
 * finish.
 */
package cn.quavatro.social.platform;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import app.share.ShareManager;
import app.share.wechat.WechatPlatform;

public class WXBaseEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WechatPlatform api = ShareManager.getHandlerOrCreate(WechatPlatform.class,false);
        // Without a handler nothing can receive the callback, so the activity closes at once.
        if(api == null){
            finish();
        }else{
            api.getApi(getApplicationContext()).handleIntent(getIntent(), this);
        }
    }

    @Override
    public void onReq(BaseReq req) {
        WechatPlatform api = ShareManager.getHandlerOrCreate(WechatPlatform.class,false);
        if(req != null && api != null) api.onReq(req);
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        WechatPlatform api = ShareManager.getHandlerOrCreate(WechatPlatform.class,false);
        // The handler is looked up again rather than kept from onCreate, and finish runs even when
        // resp or the handler is null.
        if(resp != null && api != null) api.onResp(resp);
        finish();
    }

}
