// Stand-in for io.github.sinaweibosdk:core 11.11.1 (IWBAPI): the served SDK's registerApp loads ARM-only native
// libraries (WeiboSsoSdk: "sharewind"), which stops the app on any other machine; these are the members the app calls.
package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.share.WbShareCallback;

public interface IWBAPI {
    void registerApp(Context context, AuthInfo authInfo);

    boolean isWBAppInstalled();

    boolean isWBAppSupportMultipleImage();

    void authorizeClient(Activity activity, WbAuthListener listener);

    void authorizeCallback(Activity activity, int requestCode, int resultCode, Intent data);

    void shareMessage(Activity activity, WeiboMultiMessage message, boolean clientOnly);

    void doResultIntent(Intent data, WbShareCallback callback);
}
