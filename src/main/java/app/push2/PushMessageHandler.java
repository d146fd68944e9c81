/*
 * Reacts to push payloads by reading their "cmd" entry and either re-checking a config class or
 * handing a URL to the router. The silent-notify and notification-click paths share the same guard
 * and dispatch, so a payload with no non-empty "cmd" does nothing. When push starts, two topic
 * subscriptions are re-applied from stored preferences.
 */
package app.push2;

import android.content.Context;
import android.text.TextUtils;

import app.cache.ConfigManager;
import app.config3.AppConfigPrefs;
import app.push.PushListener;
import app.push.PushManager;
import app.router.UrlRouter;

import java.util.Map;

public class PushMessageHandler implements PushListener {

    public static class PushTags {

        /**
         * Subscribes when enabled and unsubscribes otherwise, so calling it on every start
         * re-applies the stored choice either way; a null tag is silently ignored.
         */
        public static void setTag(String tag, boolean enabled) {
            if (tag == null) return;
            if (enabled) {
                PushManager.getInstance().subscribeTopic(tag);
            } else {
                PushManager.getInstance().unsubscribeTopic(tag);
            }
        }

        public static void setXinyuTag(boolean enabled) {
            setTag("tag_" + "xinyu", enabled);
        }

        public static void setRecommendTag(boolean enabled) {
            setTag("tag_" + "recommend", enabled);
        }
    }

    /**
     * For reload_config, the class name comes from "data" and the version argument from "param",
     * and any failure to load the class or check versions is swallowed. For url, "param" goes to
     * the router with this handler as the caller object, and null or empty values are skipped.
     * Other commands are dropped.
     */
    private void dispatchCommand(Context context, String cmd, Map<String, String> data) {
        if ("reload_config".equals(cmd)) {
            try {
                Class<?> cls = Class.forName(data.get("data"));
                if (cls != null) {
                    ConfigManager.getInstance().checkVersions(data.get("param"), cls);
                }
            } catch (Exception ignore) {
            }
        } else if ("url".equals(cmd)) {
            String url = data.get("param");
            if (!TextUtils.isEmpty(url)) {
                UrlRouter.getInstance().handle(context, this, url);
            }
        }
    }

    @Override
    public void onNotify(Context context, Map<String, String> data) {
        String cmd = data == null ? null : data.get("cmd");
        if (TextUtils.isEmpty(cmd)) return;
        dispatchCommand(context, cmd, data);
    }

    @Override
    public void onNotificationClick(Context context, String body, String subtitle, Map<String, String> data) {
        String cmd = data == null ? null : data.get("cmd");
        if (TextUtils.isEmpty(cmd)) return;
        dispatchCommand(context, cmd, data);
    }

    @Override
    public void onStarted() {
        // Both preferences default to true, so without a stored choice the device ends up
        // subscribed to both topics.
        PushTags.setXinyuTag(AppConfigPrefs.getInstance().getBoolean("push_" + "xinyu", true));
        PushTags.setRecommendTag(AppConfigPrefs.getInstance().getBoolean("push_" + "recommend", true));
    }
}
