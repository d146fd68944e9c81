// Stand-in for the vendor push platform (cn.quavatro.push.xiaomi, the one PushManager loads by reflection on other ROMs): no push service here.
package cn.quavatro.push.xiaomi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.core.app.NotificationManagerCompat;

import app.push.PushPlatform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Initialises with a token kept in preferences, and takes pushes as Android delivers them: a broadcast with action
 * ACTION_MESSAGE whose string extras are the message data (cmd, param, data, report, ...); with the extra "clicked"
 * true it is a notification click (extras "title", "content"). Each goes to PushManager and so to its listener,
 * the PushMessageHandler. Registering a user reports the user id as its alias, which PushManager sends to
 * common/push/register with the token.
 */
public class XiaomiPushPlatform implements PushPlatform {

    public static final String ACTION_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";

    private Context context;
    private String token;
    private String alias;
    private BroadcastReceiver receiver;
    private final List<String> topics = new ArrayList<>();

    @Override
    public boolean initWithConfig(Map<String, String> config) {
        return true;
    }

    @Override
    public void initPlatform(Context context, Callback callback) {
        this.context = context.getApplicationContext();
        SharedPreferences prefs = this.context.getSharedPreferences("push_stand_in", Context.MODE_PRIVATE);
        token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).apply();
        }
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    deliver(context, intent);
                }
            };
            this.context.registerReceiver(receiver, new IntentFilter(ACTION_MESSAGE));
        }
        if (callback != null) {
            callback.onResult(true, "", token);
        }
    }

    private void deliver(Context context, Intent intent) {
        Map<String, String> data = new HashMap<>();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                if (extras.get(key) instanceof String) {
                    data.put(key, extras.getString(key));
                }
            }
        }
        // PushManager is reached by name, as it reaches this class.
        try {
            Class<?> manager = Class.forName("app.push.PushManager");
            Object instance = manager.getMethod("getInstance").invoke(null);
            if (intent.getBooleanExtra("clicked", false)) {
                manager.getMethod("notifyNotificationClick", Context.class, String.class, String.class, Map.class)
                        .invoke(instance, context, data.get("title"), data.get("content"), data);
            } else {
                manager.getMethod("notifyMessageReceived", Context.class, Map.class).invoke(instance, context, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean checkPermission(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public String resolveChannel(Context context, String channelId) {
        return channelId;
    }

    @Override
    public void register() {
    }

    @Override
    public void release() {
        if (receiver != null && context != null) {
            context.unregisterReceiver(receiver);
        }
        receiver = null;
    }

    @Override
    public void registerUser(long userId, Callback callback) {
        setAlias(String.valueOf(userId));
        if (callback != null) {
            callback.onResult(true, "", alias);
        }
    }

    @Override
    public void unregisterUser(long userId, Callback callback) {
        alias = null;
        if (callback != null) {
            callback.onResult(true, "", null);
        }
    }

    @Override
    public void subscribeTopic(String topic, Callback callback) {
        if (!topics.contains(topic)) {
            topics.add(topic);
        }
        if (callback != null) {
            callback.onResult(true, "", topic);
        }
    }

    @Override
    public void unsubscribeTopic(String topic, Callback callback) {
        topics.remove(topic);
        if (callback != null) {
            callback.onResult(true, "", topic);
        }
    }

    @Override
    public String getToken() {
        return token;
    }

    @Override
    public List<String> getTopics() {
        return topics;
    }

    @Override
    public boolean setAlias(String alias) {
        this.alias = alias;
        return true;
    }
}
