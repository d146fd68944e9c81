package com.fenlazo.wxapi;

import cn.quavatro.social.platform.WXBaseEntryActivity;

// 微信接口回调Activity
public class WXEntryActivity extends WXBaseEntryActivity {

}
