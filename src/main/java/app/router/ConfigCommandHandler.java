/*
 * Handles account and configuration commands: logout, rule fetching, and loading a config type
 * through ConfigManager using a class named in the data. Command names are compared
 * case-sensitively, and onUrl never claims a link.
 */
package app.router;

import android.content.Context;
import android.text.TextUtils;

import app.cache.ConfigManager;
import app.data.user.UserManager;

public class ConfigCommandHandler extends UrlRouter.CommandHandler {

    @Override
    public boolean onCommand(Context context, Object source, String cmd, String type, String data) {

        if ("logout".equals(cmd)) {  // 退出登录
            UserManager.getInstance().logout();
            return true;
        } else if ("load_rule".equals(cmd)) { // 执行预定义的版本和规则更新
            UserManager.getInstance().fetchRule(null);
            return true;
        } else if ("load_config".equals(cmd)) { // 装载一个指定的配置信息
            if (TextUtils.isEmpty(type)) { //配置类型为空
                return false;
            }
            if (TextUtils.isEmpty(data)) { //配置数据来源
                return false;
            }
            try {
                // The data string must be a fully qualified class name. If it can't be loaded, or
                // checkVersions throws, the command reports false.
                Class clazz = Class.forName(data);
                if (clazz != null) {
                    ConfigManager.getInstance().checkVersions(type, clazz);
                }
            } catch (Exception classException) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onUrl(Context context, Object source, String url, boolean inApp) {
        return false;
    }

}
