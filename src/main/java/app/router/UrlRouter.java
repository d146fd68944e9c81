/*
 * Routes a URL string to registered CommandHandler objects, one shared instance created on first
 * use. A URL matching commandPath carries a Base64 JSON array in its "e" parameter. Each entry's
 * c, p and d fields go to the handlers, newest registered first. Any other URL is offered to each
 * handler's onUrl, and an unclaimed http link is opened by the application. Views can use the
 * router as their click listener by storing the URL under the R.id.url tag.
 */
package app.router;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.quavatro.core.BaseApplication;
import cn.quavatro.core.R;

import app.cache.CacheStore;
import app.device.util.ClickFilter;
import app.file.ParamParser;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * url路由实现，用于在特殊的URL下执行指定的任务对象，从而实现用户的操作跳转功能
 * <p>
 * 匹配 /url/cmd 的链接，其e参数为Base64编码的JSON数组，数组的每一项包含c-p-d，
 * c为命令，p为命令参数，d为命令数据，依次交给已注册的命令处理器执行；
 * 其他链接交给命令处理器的onUrl处理，未被处理的http链接由应用打开
 */
public class UrlRouter implements View.OnClickListener {

    final public static String commandPath = "/url/cmd";

    private static UrlRouter instance = null;

    private final List<CommandHandler> handlers = new ArrayList<>();

    /**
     * The two built-in handlers are added first, and the application may then append more. Because
     * dispatch runs from the end of the list, appended handlers are asked before the built-in
     * ones.
     */
    private UrlRouter() {
        addHandler(new AppCommandHandler());
        addHandler(new ConfigCommandHandler());
        BaseApplication.getInstance().registerProviders(this.handlers);
    }

    /**
     * Clears the handlers and drops the instance, so the next getInstance builds a new router and
     * registers its handlers again.
     */
    public static void reset() {
        if (instance != null) {
            instance.handlers.clear();
            instance = null;
        }
    }

    /**
     * 获取url路由单例
     */
    public static UrlRouter getInstance() {
        if (instance == null) {
            instance = new UrlRouter();
        }
        return instance;
    }


    public void addHandler(CommandHandler handler) {
        if (handler == null) {
            return;
        }
        // contains relies on CommandHandler.equals, which compares class names, so a second
        // instance of a handler class already registered is ignored.
        if (handlers.contains(handler)) {
            return;
        }
        handlers.add(handler);
    }

    /**
     * 删除一个命令处理器
     */
    public void removeHandler(CommandHandler handler) {
        if (handler == null) {
            return;
        }
        // Through the same class-name equality, this removes a registered handler of the same
        // class even when it is a different instance.
        handlers.remove(handler);
    }

    public boolean handle(Context context, Object cmd, String url) {
        return handleInternal(context, cmd, url, true);
    }

    public boolean handleInternal(Context context, Object cmd, String url, boolean inApp) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (CommandHandler.matches(commandPath, url)) {
            try {
                // A relative path gets a scheme and host added so Uri can parse it and read its
                // query parameter.
                Uri uri = url.startsWith("/")
                        ? Uri.parse("app://frame" + url)
                        : Uri.parse(url);
                String content = ParamParser.getStringParam(uri, "e", "");
                // Spaces are turned back into '+', a Base64 character that URL query decoding can
                // turn into a space.
                content = content.trim().replace(" ", "+");
                // An empty or missing "e" decodes to an empty string, and the JSONArray
                // constructor then throws. Bad Base64 input throws IllegalArgumentException. Both
                // cases end in the catch and return false.
                content = new String(Base64.decode(content, 0));
                JSONArray array = new JSONArray(content);
                JSONObject data = null;
                String action = "";
                String param = "";
                String value = "";
                CommandHandler handler = null;
                boolean done = false;
                for (int i = 0; i < array.length(); i++) {
                    data = array.optJSONObject(i);
                    if (data == null) {
                        continue;
                    }
                    if (!data.has("c")) {
                        continue;
                    }
                    action = data.optString("c", "");
                    param = data.optString("p", "");
                    value = data.optString("d", "");
                    // Each entry stops at the first handler that returns true. Later entries still
                    // run even after an earlier one was handled.
                    for (int j = handlers.size() - 1; j >= 0; j--) {
                        handler = handlers.get(j);
                        if (handler.onCommand(context, cmd, action, param, value)) {
                            done = true;
                            break;
                        }
                    }
                }
                // True when at least one entry was handled. An array of only skipped or unhandled
                // entries gives false.
                return done;
            } catch (JSONException | IllegalArgumentException e) {
                e.printStackTrace();
            }
            return false;
        }

        // Non-command URLs go to onUrl, newest handler first, and the first to claim the URL ends
        // routing.
        for (int i = handlers.size() - 1; i >= 0; i--) {
            if (handlers.get(i).onUrl(context, cmd, url, inApp)) {
                return true;
            }
        }

        if (url.startsWith("http")) {
            return BaseApplication.getInstance().openUrl(context, url, inApp);
        }

        return false;
    }


    @Override
    public void onClick(View v) {
        try {
            // The view is passed as the source, so handlers such as the update command can use it.
            // A rapid repeat click under the "router" key is dropped before routing.
            String url = (String) v.getTag(R.id.url);
            if (TextUtils.isEmpty(url)) {
                return;
            }
            if (CacheStore.getByClass(ClickFilter.class).checkFastClickWithTip("router")) {
                return;
            }
            handleInternal(v.getContext(), v, url, true);
        }catch (Exception e){}
    }

    /**
     * 扩展命令模式，复杂的命令和内容dispatch操作，可在子类中实现
     */
    public static abstract class CommandHandler {
        public static boolean matches(String match, String url) {
            if (url == null) {
                return false;
            }
            // The pattern is compiled on every call, and find accepts a match anywhere in the URL,
            // not only the whole string.
            Pattern pattern = Pattern.compile(match, Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(url);
            return matcher.find();
        }

        public static String extractGroup(String url, String match, String defValue) {
            if (url == null || match == null) {
                return defValue;
            }
            Pattern pattern = Pattern.compile(match, Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(url);
            String value = "";
            // The default is replaced only by a non-empty first capture group. A pattern with no
            // groups, or one whose group captured nothing, returns defValue.
            if (matcher.find() && matcher.groupCount() > 0) {
                value = matcher.group(1);
                if (!TextUtils.isEmpty(value)) {
                    defValue = value;
                }
            }
            return defValue;
        }

        /**
         * 命令信息操作实现
         *
         * @param cmd       调用来源，一般情况下是做了相应功能的view对象
         * @param action    当前操作命令
         * @param parameter 操作命令的参数
         * @param data      命令的数据
         * @return 返回是否处理成功
         */
        public abstract boolean onCommand(Context context, Object cmd, String action, String parameter, String data);

        /**
         * 原始url内容，可以根据不定内容处理
         */
        public abstract boolean onUrl(Context context, Object cmd, String url, boolean inApp);

        @Override
        public boolean equals(@Nullable Object obj) {
            if (obj == null) {
                return false;
            }
            // Two handlers are equal when their runtime class names match, whatever state they
            // hold. addHandler and removeHandler depend on this.
            return getClass().getName().equals(obj.getClass().getName());
        }

        @NonNull
        @Override
        public String toString() {
            return getClass().getName();
        }
    }

}
