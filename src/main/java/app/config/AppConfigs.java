/*
 * Static accessors for config beans stored under the "common" key of ConfigManager. Each returns
 * the cached bean or, when none is cached, a freshly constructed default, so null is never
 * returned. The default is not stored back, so each miss builds a new object.
 */
package app.config;

import app.cache.ConfigManager;

import cn.quavatro.core.bean.core.MediaConfig;
import cn.quavatro.core.bean.core.ParamsConfig;
import cn.quavatro.core.bean.tab.ViewsConfig;
import cn.quavatro.core.bean.web.WebConfig;

public class AppConfigs {


    public static MediaConfig getMediaConfig() {
        MediaConfig config = ConfigManager.getInstance().getConfig("common",MediaConfig.class);
        return config == null?new MediaConfig():config;
    }

    public static ParamsConfig getParamsConfig() {
        ParamsConfig config = ConfigManager.getInstance().getConfig("common",ParamsConfig.class);
        return config == null?new ParamsConfig():config;
    }

    public static ViewsConfig getViewsConfig() {
        ViewsConfig config = ConfigManager.getInstance().getConfig("common",ViewsConfig.class);
        return config == null?new ViewsConfig():config;
    }

    public static WebConfig getWebConfig() {
        WebConfig config = ConfigManager.getInstance().getConfig("common",WebConfig.class);
        return config == null?new WebConfig():config;
    }

}
