/*
 * Selects one vendor push implementation at construction and drives its start-up, user binding and
 * message callbacks. Per-platform keys must be stored with putAppConfig before the first
 * getInstance, because the constructor reads them while loading implementations by class name.
 * After a successful initPush callback, the started flag is set and a start message is posted to
 * the main thread 1800 ms later. startPlatform then subscribes to EventBus, binds the logged-in
 * user, registers the platform and notifies the listener. The started flag gates user and topic
 * calls, and destroy tears all of this down so the next getInstance selects afresh.
 */
package app.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.quavatro.core.BaseApplication;

import app.data.api.ApiService;
import app.data.user.UserManager;
import app.device.util.RomChecker;
import app.log.Logger;
import app.net.observer.DisposableObserver;
import app.network.RetrofitManager;
import app.token.UserTokenHolder;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PushManager {

    /**
     * Class names loaded by reflection; each is also the key under which putAppConfig stores that
     * platform's settings.
     */
    public static String HUAWEI_PLATFORM = "cn.quavatro.push.huawei.HuaweiPushPlatform";
    public static String XIAOMI_PLATFORM = "cn.quavatro.push.xiaomi.XiaomiPushPlatform";
    public static String OPPO_PLATFORM = "cn.quavatro.push.oppo.OppoPushPlatform";
    public static String VIVO_PLATFORM = "cn.quavatro.push.vivo.VivoPushPlatform";
    public static String MEIZU_PLATFORM = "cn.quavatro.push.meizu.MeizuPushPlatform";

    private static PushManager instance;
    private static final Map<String, Map<String, String>> appConfigs = new HashMap<>();

    /**
     * Writes key and secret into the caller's extra map and keeps that map itself, or a new one if
     * null. A later call for the same platform replaces the earlier entry, and an empty platform
     * name is ignored.
     */
    public static void putAppConfig(String platform, String key, String secret, Map<String, String> extra) {
        if (TextUtils.isEmpty(platform)) return;
        if (extra == null) {
            extra = new HashMap<>();
        }
        extra.put("appkey", key);
        extra.put("appsecret", secret);
        appConfigs.put(platform, extra);
    }

    /**
     * Clearing the singleton makes the next getInstance rebuild it and redo platform selection.
     */
    public static void destroy() {
        if (instance != null) {
            instance.releasePlatform();
            instance = null;
        }
    }

    // Synchronized: the app's start-up hook inits push on the background executor while the main
    // thread may ask for the manager too, and a second instance would never get its listener.
    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public static Map<String, String> getAppConfig(String platform) {
        if (TextUtils.isEmpty(platform)) {
            return null;
        }
        return appConfigs.get(platform);
    }

    private PushPlatform platform;
    private boolean mPushStarted = false;

    /**
     * Falls back to a default id when there is no context or platform, or the platform returns an
     * empty id; for package com.example.app that is "mipush_com.example.app_default".
     */
    public String getChannelId(Context context, String id) {
        String real = null;
        if (context != null && platform != null) {
            real = platform.resolveChannel(context, id);
        }
        return TextUtils.isEmpty(real) ? ("mipush_" + BaseApplication.getInstance().getPackageName() + "_default") : real;
    }

    /**
     * First tries the class matched to the device ROM, and unmatched ROMs try XIAOMI_PLATFORM. If
     * that class is absent, rejects its config or is disabled, the list below is tried in order
     * and the first that loads wins; if none loads, platform stays null.
     */
    private PushManager() {
        // 当前厂商的推送;
        final RomChecker romChecker = new RomChecker();
        if (romChecker.isHuawei()) {
            platform = createPlatform(HUAWEI_PLATFORM);
        } else if (romChecker.isOppo()) {
            platform = createPlatform(OPPO_PLATFORM);
        } else if (romChecker.isVivo()) {
            platform = createPlatform(VIVO_PLATFORM);
        } else if (romChecker.isXiaomi()) {
            platform = createPlatform(XIAOMI_PLATFORM);
        } else {
            platform = createPlatform(XIAOMI_PLATFORM);
        }
        if (platform != null) {
            return;
        }
        final String[] platforms = {HUAWEI_PLATFORM, OPPO_PLATFORM, VIVO_PLATFORM, MEIZU_PLATFORM, XIAOMI_PLATFORM};
        final int len = platforms.length;
        for (int i = 0; i < len; i++) {
            platform = createPlatform(platforms[i]);
            if (platform != null) {
                break;
            }
        }
    }

    /**
     * Bound to the main looper, so the delayed start runs on the main thread whichever thread
     * posted it.
     */
    public static class MessageHandler extends Handler {
        public static final int MSG_START = 0b1;

        public MessageHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == MSG_START) {
                PushManager.startPushInstance(PushManager.getInstance());
            }
        }
    }

    private MessageHandler mHandler;

    public MessageHandler getHandler() {
        if (mHandler == null) {
            mHandler = new MessageHandler();
        }
        return mHandler;
    }

    public PushPlatform getPlatform() {
        return platform;
    }

    /**
     * Ignored without a context or platform, and once started. The listener is stored only when
     * the platform reports itself enabled, and the init result returns through handleInitResult.
     */
    public void initPush(Context context, PushListener listener) {
        if (context == null || platform == null || mPushStarted) {
            return;
        }
        if (platform.isEnabled()) {
            mListener = listener;
            platform.initPlatform(context, this::handleInitResult);
        }
    }

    private void handleInitResult(boolean ok, String message, Object object) {
        scheduleStartup(ok);
    }


    /**
     * Also drops any pending start message so a queued start cannot run after destroy.
     */
    private void releasePlatform() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (platform != null) {
            platform.release();
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        mHandler = null;
    }

    private PushListener mListener;

    public static void startPushInstance(PushManager manager) {
        manager.startPlatform();
    }

    /**
     * On success the flag is set at once, so topic calls work before the delayed start runs. Any
     * pending start is removed first, so repeated successes yield one start. A failure leaves the
     * flag false, which lets initPush try again.
     */
    public void scheduleStartup(boolean ok) {
        if (ok) {
            mPushStarted = true;
            getHandler().removeMessages(MessageHandler.MSG_START);
            // 运行开启操作;
            getHandler().sendEmptyMessageDelayed(MessageHandler.MSG_START, 1800);
        }
    }

    /**
     * Registers with EventBus before binding so later login and logout events reach
     * onRegistUserPushStatus. An already logged-in user produces no new event, so the current uid
     * and token go through the same handler directly.
     */
    private void startPlatform() {
        mPushStarted = true;
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (UserManager.getInstance().isLoggedIn()) {
            onRegistUserPushStatus(new UserTokenHolder(UserManager.getInstance().getUid(), UserManager.getInstance().getToken()));
        }
        if (platform != null) {
            platform.register();
        }
        if (mListener != null) {
            mListener.onStarted();
        }
    }

    /**
     * Builds the class through its no-argument constructor and passes it the stored config, which
     * is null if putAppConfig was never called for it. A false from initWithConfig gives null, and
     * a disabled instance is released, then dropped. A missing class is ignored silently and any
     * other exception is printed.
     */
    private PushPlatform createPlatform(String platform) {
        PushPlatform instance = null;
        try {
            instance = (PushPlatform) Class.forName(platform).newInstance();
            Map<String, String> config = appConfigs.get(platform);
            if (instance.initWithConfig(config)) {
                if (instance.isEnabled()) {
                    Logger.warn("推送服务", "初始化推送服务", platform);
                } else {
                    instance.release();
                    instance = null;
                }
            } else {
                instance = null;
            }
        } catch (ClassNotFoundException ex) {

        } catch (Exception e) {
            instance = null;
            e.printStackTrace();
        }
        return instance;
    }

    public void notifyNotificationClick(Context context, String title, String content, Map<String, String> data) {
        if (mListener != null) {
            mListener.onNotificationClick(context, title, content, data);
        }
    }

    /**
     * Handles user token events from EventBus and the direct call in startPlatform. State 0 binds
     * the key on the platform, with reportToken as callback. Any other state unbinds the key and
     * tells the server through unregisterPush.
     */
    @Subscribe
    public void onRegistUserPushStatus(UserTokenHolder tokenHolder) {
        if (tokenHolder == null || !mPushStarted || platform == null) return;
        if (tokenHolder.getState() == 0) {
            platform.registerUser(tokenHolder.getKey(), this::reportToken);
        } else {
            platform.unregisterUser(tokenHolder.getKey(), null);
            RetrofitManager.createService(ApiService.class)
                    .unregisterPush(1, tokenHolder.getKey())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new DisposableObserver());
        }
    }

    /**
     * Sends the platform's token with the callback data, which the cast requires to be a String.
     */
    private void reportToken(boolean ok, String message, Object data) {
        RetrofitManager.createService(ApiService.class)
                .registerPush(1, platform.getToken(), (String) data)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver());
    }

    /**
     * The listener is told first; a non-empty report value then triggers a read report, run and
     * observed on the io scheduler.
     */
    public void notifyMessageReceived(Context context, Map<String, String> data) {
        if (mListener != null) {
            mListener.onNotify(context, data);
        }
        if (data != null && data.containsKey("report") && !TextUtils.isEmpty(data.get("report"))) {
            RetrofitManager.createService(ApiService.class).reportPushRead(data.get("report"))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(new DisposableObserver());
        }
    }

    public boolean isPushSupported(Context context) {
        if (context != null && platform != null) {
            return platform.checkPermission(context);
        }
        return false;
    }

    public void subscribeTopic(String topic) {
        subscribeTopicWithCallback(topic, null);
    }

    /**
     * Before start, without a platform or for an empty topic, nothing happens and the callback is
     * never invoked; the unsubscribe path below follows the same rule.
     */
    public void subscribeTopicWithCallback(String topic, PushPlatform.Callback callback) {
        if (!mPushStarted || platform == null || TextUtils.isEmpty(topic)) {
            return;
        }
        platform.subscribeTopic(topic, callback);
    }


    public void unsubscribeTopic(String topic) {
        unsubscribeTopicWithCallback(topic, null);
    }

    public void unsubscribeTopicWithCallback(String topic, PushPlatform.Callback callback) {
        if (!mPushStarted || platform == null || TextUtils.isEmpty(topic)) {
            return;
        }
        platform.unsubscribeTopic(topic, callback);
    }
}
