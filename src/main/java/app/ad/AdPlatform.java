/*
 * Base for an ad network adapter. AdManager keys each adapter by "m_" plus its platform id, so id
 * 2 gives "m_2", and calls setup before any load. setup requires a non-empty "appid" entry, stores
 * it, then delegates to init. Subclasses judge per ad type through checkConfig whether a config is
 * usable, and show is what preload calls.
 */
package app.ad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;

public abstract class AdPlatform {

    // 从配置中读取的appid
    private String appId;

    public String getAppId() {
        return appId;
    }

    public final String getKey() {
        return "m_" + getPlatformId();
    }

    public abstract int getPlatformId();
    public abstract boolean checkConfig(String type,Map<String, String> config);
    public boolean setup(Context context, Map<String, String> config) {
        if (null == config || !config.containsKey("appid")) {
            return false;
        }
        // Stored before the emptiness check, so appId keeps this value even when setup returns
        // false.
        this.appId = config.get("appid");
        if(TextUtils.isEmpty(this.appId)) {
            return false;
        }
        return this.init(context,config);
    }

    public abstract void show(Context context, String type,Map<String, String> config);
    public abstract boolean init(Context context, Map<String, String> config);
    public abstract boolean loadSplash(Activity activity, Map<String, String> config, ViewGroup span,View skip, AdListener listener);
    public abstract boolean loadFeed(Context context, Map<String, String> config, ViewGroup span,Map<String,Integer> size, AdListener listener);
    public abstract boolean loadReward(Activity activity, Map<String, String> config,boolean sound, AdRewardListener listener);
    public abstract void destroy();
    public abstract void setUserId(String userId);
}
