/*
 * Keeps one lazily created manager that builds, caches and drives platform share handlers. Static
 * configs map handler class names, or "common", to parameter maps set through setConfig and
 * setFileProvider. findHandler creates a handler only when its class has a non-empty config, calls
 * start with that config and caches the handler by class name. login, logout, share and
 * shareContent check their arguments, look up the handler and report failures through
 * ShareCallback before delegating. destroy and releaseAll release the cached handlers and drop
 * them, so later calls rebuild them from the configs, which stay.
 */
package app.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.quavatro.social.R;

import app.core.AppContext;
import app.share.content.ShareContent;

import java.util.HashMap;
import java.util.Map;

public class ShareManager {

    /**
     * Volatile so the double-checked locking in getInstance hands out a fully built manager;
     * destroy sets it back to null.
     */
    private static volatile ShareManager instance = null;
    /**
     * Static, so it survives destroy. Keys are handler class names or "common", and values are the
     * caller's own map objects stored as given.
     */
    private static final Map<String, Map<String, String>> configs = new HashMap<>();

    /**
     * 设置全局的FileProvider配置值
     * @param value FileProvider配置值
     */
    public static void setFileProvider(String value){
        // Creates the "common" entry on first use. If setConfig(null, map) stored one, the value
        // is written into that caller's map.
        final Map<String,String> map;
        if(configs.containsKey("common")){
            map = configs.get("common");
        }else{
            map = new HashMap<>();
            configs.put("common", map);
        }
        map.put("fileProvider", value);
    }

    /**
     * 获取全局的FileProvider配置值
     * @return FileProvider配置值
     */
    public static String getFileProvider(){
        if(configs.containsKey("common")){
            final Map<String,String> map = configs.get("common");
            return map == null ? null : map.get("fileProvider");
        }
        return null;
    }

    /**
     * 保存配置对应，如果配置内容为空，则移除配置
     * @param handler   对应处理器
     * @param config    配置内容
     */
    public static void setConfig(Class<? extends ShareHandler> handler, Map<String, String> config){
        // A null handler class targets the shared "common" entry, which getFileProvider reads. A
        // null config deletes the entry, so a later findHandler for that class returns null
        // instead of creating a handler.
        final String key = handler == null ? "common" : handler.getName();
        if(config == null){
            configs.remove(key);
        }else{
            configs.put(key, config);
        }
    }

    /**
     * 释放全部资源，并销毁管理器
     */
    public static void destroy(){
        // Handlers are released before the singleton is dropped. configs stay, so the next
        // getInstance starts with an empty cache but the same settings.
        if(instance != null){
            instance.releaseAll();
            instance = null;
        }
    }

    /**
     * 获取唯一的单例对象
     * @return  分享管理器
     */
    public static ShareManager getInstance(){
        if(instance == null){
            synchronized (ShareManager.class){
                if(instance == null){
                    instance = new ShareManager();
                }
            }
        }
        return instance;
    }

    /**
     * 获取指定的平台分享处理器
     * @param kind  平台分享处理器类对象
     * @param <T>   分享处理器
     * @return  平台分享处理器对象
     */
    public static <T extends ShareHandler> T getHandler(Class<? extends T> kind){
        return ShareManager.getHandlerOrCreate(kind, true);
    }

    /**
     * 获取指定的平台分享处理器
     * @param kind  平台分享处理器类对象
     * @param create 没有时是否自动创建
     * @param <T>   分享处理器
     * @return  平台分享处理器对象
     */
    public static <T extends ShareHandler> T getHandlerOrCreate(Class<? extends T> kind, boolean create){
        return ShareManager.getInstance().findHandler(kind, create);
    }

    /**
     * Cache of started handlers keyed by Class.getName(); a handler is put here only when its
     * start returned true.
     */
    private final Map<String, ShareHandler> handlers = new HashMap<>();
    private ShareManager(){}

    /**
     * 查找或者创建指定的分享器并返回
     * @param kind      目标的分享器类型
     * @param create   是否不存在时进行创建
     * @param <T>       目标的分享器实现
     * @return          分享器
     */
    private <T extends ShareHandler> T findHandler(Class<? extends T> kind, boolean create){
        if(kind == null){
            return null;
        }
        final String name = kind.getName();
        ShareHandler handler = this.handlers.get(name);
        // A cached handler is returned whether or not create is set; with create false and nothing
        // cached, the result is null.
        if(create && handler == null){
            final Context context = AppContext.getContext();
            Map<String, String> params = configs.get(name);
            // Creation needs a non-empty config registered for this exact class; the "common"
            // entry is not used as a fallback.
            if(params == null || params.size() < 1){
                return null;
            }
            try{
                // Class.newInstance needs an accessible no-argument constructor. An exception
                // here, or start returning false, leaves nothing cached, so the next call tries
                // again.
                handler = kind.newInstance();
                if(!handler.start(context, params)){
                    handler = null;
                }else{
                    this.handlers.put(name, handler);
                }
            }catch (Exception e){
                e.printStackTrace();
                handler = null;
            }
        }
        return (T)handler;
    }

    /**
     * 使用授权的平台信息登录
     * @param activity  当前所在的Activity
     * @param handler   指定登录平台类
     * @param callback  回调
     */
    public void login(Activity activity, Class<? extends ShareHandler> handler, ShareCallback callback){
        if(activity == null || handler == null){
            if(callback != null){
                // Without an Activity no string resource can be read, so a literal message is
                // sent; with one, the localized params error is sent.
                callback.onResult(ShareCallback.CODE_ERROR,
                        activity == null ? "Incomplete parameter" : activity.getString(R.string.social_message_params_error),
                        null);
            }
            return;
        }
        ShareHandler instance = this.findHandler(handler, true);
        if(instance == null){
            if(callback != null){
                callback.onResult(ShareCallback.CODE_ERROR, activity.getString(R.string.social_message_config_error), null);
            }
            return;
        }

        if(!instance.isLoginSupported()){
            if(callback != null){
                callback.onResult(ShareCallback.CODE_ERROR, activity.getString(R.string.social_message_login_not_support), null);
            }
            return;
        }

        // CODE_SUCCESS is sent before the handler's login runs, so the same callback can be called
        // again with the handler's own result.
        if(callback != null){
            callback.onResult(ShareCallback.CODE_SUCCESS, null, null);
        }
        instance.login(activity, callback);
    }

    /**
     * 执行指定平台的登录退出操作
     * @param context   当前所在的Context
     * @param handler   指定登录平台类
     */
    public void logout(Context context, Class<? extends ShareHandler> handler){
        // Bad arguments, a missing config or a failed start all return silently, because there is
        // no callback to tell.
        if(context == null || handler == null){
            return;
        }
        ShareHandler instance = this.findHandler(handler, true);
        if(instance == null){
            return;
        }
        instance.logout2(context);
    }

    /**
     * 将Activity的回调结果转发给全部分享处理器
     * @param requestCode   请求码
     * @param resultCode    返回码
     * @param data          数据
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Every cached handler gets every result, whatever the requestCode; handlers not yet
        // created receive nothing.
        for(ShareHandler handler : this.handlers.values()){
            handler.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 分享传递的参数内容
     * @param activity      当期Activity
     * @param handler       指定分享的平台
     * @param params        分享的参数
     * @param callback      回调
     */
    public void share(Activity activity, Class<? extends ShareHandler> handler, Map<String, String> params, ShareCallback callback){
        if(activity == null || handler == null || params == null || params.size() < 1){
            if(callback != null){
                callback.onResult(ShareCallback.CODE_ERROR,
                        activity == null ? "Incomplete parameter" : activity.getString(R.string.social_message_params_error),
                        null);
            }
            return;
        }
        ShareHandler instance = this.findHandler(handler, true);
        if(instance == null){
            if(callback != null){
                callback.onResult(ShareCallback.CODE_ERROR, activity.getString(R.string.social_message_config_error), null);
            }
            return;
        }
        // ShareHandler.supportsParams returns false unless a subclass overrides it, so such
        // handlers stop here with share_not_support.
        if(!instance.supportsParams(params)){
            if(callback != null){
                callback.onResult(ShareCallback.CODE_ERROR, activity.getString(R.string.social_message_share_not_support), null);
            }
            return;
        }
        if(callback != null){
            callback.onResult(ShareCallback.CODE_SUCCESS, null, null);
        }
        instance.shareWithParams(activity, params, callback);
    }

    /**
     * 释放当前的持有的全部分享处理器资源
     */
    public void releaseAll(){
        // ShareHandler.release disposes any pending conversion and clears that handler's copied
        // params. Clearing the cache means the next lookup builds new handlers.
        for(ShareHandler handler : this.handlers.values()){
            handler.release();
        }
        this.handlers.clear();
    }

    /**
     * 分享内容到指定的平台,注意，该接口将使用默认的({@link AppContext#getContext()})的上下文进行初始化SDK
     * @param activity  当期Activity
     * @param handler   指定分享的平台
     * @param target    指定分享的目标
     * @param content   内容
     * @param callback  回调
     */
    public void shareContent(Activity activity, Class<? extends ShareHandler> handler, String target, ShareContent content, ShareCallback callback){
        // Validity is decided by the content subclass; for example, a TextContent with text but no
        // title passes.
        if(activity == null || handler == null || content == null || !content.isValid()){
            if(callback != null){
                callback.onResult(ShareCallback.CODE_ERROR,
                        activity == null ? "Incomplete parameter" : activity.getString(R.string.social_message_params_error),
                        null);
            }
            return;
        }

        ShareHandler instance = this.findHandler(handler, true);
        if(instance == null){
            if(callback != null){
                callback.onResult(ShareCallback.CODE_ERROR,
                        activity.getString(R.string.social_message_config_error), null);
            }
            return;
        }

        if(!instance.isContentSupported(target, content)){
            if(callback != null){
                callback.onResult(ShareCallback.CODE_ERROR,
                        activity.getString(R.string.social_message_share_not_support), null);
            }
            return;
        }

        if(callback != null){
            callback.onResult(ShareCallback.CODE_SUCCESS, null, null);
        }
        // doShare converts the content on a single background scheduler and shares it on the main
        // thread. A failure in either step arrives later on this callback as CODE_ERROR, after the
        // success code sent above.
        instance.doShare(activity, target, content, callback);
    }

    /**
     * 分享回调，告知操作的结果
     */
    public interface ShareCallback{
        /**
         * 成功时的回调码
         */
        int CODE_SUCCESS = 1;
        /**
         * 操作失败或者回调发生错误时的回调码
         */
        int CODE_ERROR = -1;
        /**
         * 操作取消时的回调码
         */
        int CODE_CANCEL = 2;

        /**
         * 平台结果回调
         * @param code      回调类型 {@link #CODE_SUCCESS}(1),{@link #CODE_ERROR}(-1)
         * @param message   回调信息
         * @param extra     额外的参数
         */
        void onResult(int code, String message, Map<String, String> extra);
    }
}
