package app.push;

/**
 * 推送服务的构建配置参数
 */
public final class PushConfig {

    /**
     * 是否启用调试信息的输出
     */
    public static final boolean DEBUG = false;

    /**
     * 打包的包名
     */
    public static final String PUSH_PACKAGE = "cn.quavatro.push";

    /**
     * 构建类型
     */
    public static final String BUILD_TYPE = "release";
}
