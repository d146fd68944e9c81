package com.fenlazo.wxapi;

import cn.quavatro.social.platform.WXBaseEntryActivity;

// 微信支付回调
public class WXPayEntryActivity extends WXBaseEntryActivity {

}
