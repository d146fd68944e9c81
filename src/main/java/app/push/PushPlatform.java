/*
 * Contract each vendor push implementation fulfils for PushManager. PushManager builds an
 * implementation through a no-argument constructor and passes its settings to initWithConfig. It
 * keeps the implementation only if isEnabled holds, then calls initPlatform, register after start,
 * user and topic operations, and release on teardown.
 */
package app.push;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * 推送平台实现的统一接口
 */
public interface PushPlatform {

    /**
     * Result of asynchronous platform calls; for user registration, PushManager treats data as a
     * String.
     */
    interface Callback {
        void onResult(boolean ok, String message, Object data);
    }

    /**
     * @param config 该平台的推送相关配置信息;
     * @return 如果返回false 则该平台不可用
     */
    boolean initWithConfig(Map<String, String> config);

    /**
     * 初始化推送平台，完成后通过回调通知结果
     */
    void initPlatform(Context context, Callback callback);

    /**
     * 检测当前推送是否已经开启
     */
    boolean checkPermission(Context context);

    /**
     * 检测该平台是否可用
     */
    boolean isEnabled();

    /**
     * 根据渠道参数获取通知渠道id
     */
    String resolveChannel(Context context, String channelId);

    /**
     * 推送启动后执行的平台注册
     */
    void register();

    /**
     * 释放平台资源
     */
    void release();

    /**
     * 为指定用户注册推送
     */
    void registerUser(long userId, Callback callback);

    /**
     * 注销指定用户的推送
     */
    void unregisterUser(long userId, Callback callback);

    /**
     * 订阅主题
     */
    void subscribeTopic(String topic, Callback callback);

    /**
     * 取消订阅主题
     */
    void unsubscribeTopic(String topic, Callback callback);

    /**
     * 获取当前平台的推送token
     */
    String getToken();

    /**
     * 返回和设备相关联的主题集合
     */
    List<String> getTopics();

    /**
     * 设置别名
     */
    boolean setAlias(String alias);
}
