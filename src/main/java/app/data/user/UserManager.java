/*
 * Keeps the signed-in user's token and permission rules in one shared instance. The constructor
 * loads the token from ConfigManager and refreshes it at once. Login, refresh, expiry and logout
 * all go through saveToken, which persists the token. LoginObserver and RuleObserver handle server
 * replies on the main thread, write back into userToken and userRule, and post EventBus events. A
 * successful login or refresh chains into fetchRule, and an expired reply or a logout clears both
 * the token and the rule.
 */
package app.data.user;

import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.quavatro.core.bean.ResultModel;
import cn.quavatro.core.bean.user.UserRule;
import cn.quavatro.core.bean.user.UserToken;

import app.network.RetrofitManager;
import app.cache.ConfigManager;
import app.data.ResultCode;
import app.data.ValueCallback2;
import app.data.api.ApiService;
import app.token.UserTokenHolder;
import app.net.observer.DisposableObserver;
import app.net.observer.TokenExpiredObserver;
import app.file.DeviceUtils;
import app.file.HashUtil;

import io.reactivex.Observer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserManager {

    private static UserManager instance = null;
    private UserToken userToken = null;
    private UserRule userRule = null;

    private UserManager() {
        // Any failure here is swallowed. A stored value that fails the cast leaves userToken null,
        // so the manager starts logged out.
        try {
            userToken = (UserToken) ConfigManager.getInstance().getValue("user_authorize_token");
            if (userToken != null) {
                refreshTokenIfValid();
            }
        }catch (Exception e){}
    }

    // Synchronized: the request interceptor asks for the token on network threads, also while the
    // constructor's refresh is on its way, and a second instance would refresh the same token again.
    public static synchronized UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    private void saveToken(UserToken token){
        // Carries the name and avatar over when a reply lacks a name. For example, if the current
        // token for uid 42 has a name and the new token for uid 42 has an empty name, the new
        // token gets the old name and avatar. A new token with a different uid keeps its empty
        // name.
        if (token != null && TextUtils.isEmpty(token.getName())) {
            if (userToken != null
                    && userToken.getUid() == token.getUid()
                    && !TextUtils.isEmpty(userToken.getName())) {
                token.setName(userToken.getName());
                token.setAvatar(userToken.getAvatar());
            }
        }
        userToken = token;
        // Logout and expiry pass null here, so null is handed to ConfigManager too.
        ConfigManager.getInstance().putWithExpiry("user_authorize_token",userToken,0L);
    }

    private void refreshTokenIfValid(){
        if(!isLoggedIn()){
            return;
        }
        // A refresh has no callback and posts no token event, but a success still saves the token
        // and fetches rules.
        RetrofitManager
                .createService(ApiService.class)
                .refreshToken(userToken.getRef_token())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new LoginObserver(false,null));
    }


    public boolean checkRule(String key) {
        if(userRule==null){
            return false;
        }
        return userRule.check(key);
    }

    public long getUid() {
        // -1 means there is no valid login.
        return isLoggedIn() ? userToken.getUid() : -1;
    }

    public UserToken getToken() {
        return userToken;
    }

    public boolean isLoggedIn() {
        return userToken != null && userToken.isValid();
    }

    public void fetchRule(ValueCallback2<UserRule> callback){
        if(!isLoggedIn()){
            if(callback!=null){
                callback.accept(null);
            }
            return;
        }
        // A cached rule answers at once. It is cleared by logout or an expired login result and
        // replaced by each RuleObserver result.
        if(userRule!=null){
            if(callback!=null){
                callback.accept(userRule);
            }
            return;
        }
        // Only reached when the user is logged in and no rule is cached.
        RetrofitManager
                .createService(ApiService.class)
                .getUserRules()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new RuleObserver(callback));
    }

    public void loginWithPassword(String username, String password, LoginCallback callback) {
        Map<String,String> params = new HashMap<>();
        params.put("type","common");
        params.put("username",username);
        // The password goes through HashUtil.hash before it is put into the request.
        params.put("password", HashUtil.hash(password));
        login(params,callback);
    }


    public void login(@NonNull Map<String, String> params,LoginCallback callback) {
        // params must be mutable, since device is put into it below. An empty map fails at once
        // with a message and sends no request.
        if(params==null || params.size()<1){
            if(callback!=null){
                callback.onLoginResult(false,"登录信息不完整!",null);
            }
            return;
        }
        params.put("device","android");
        // The whole map, including device=android, becomes one JSON string in the params field.
        RetrofitManager
                .createService(ApiService.class)
                .login(new JSONObject(params).toString(),
                        Build.BRAND,
                        Build.MODEL,
                        DeviceUtils.getNetworkType()
                )
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new LoginObserver(true,callback));
    }

    public void logout() {
        if (isLoggedIn()) {
            // The uid is read before saveToken(null) clears userToken, so the logout event still
            // names the user.
            long uid = userToken.getUid();
            //请求服务端注销令牌
            RetrofitManager
                    .createService(ApiService.class)
                    .logout()
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new DisposableObserver());

            // Local state is cleared without waiting for the server reply, which is ignored.
            saveToken(null);
            org.greenrobot.eventbus.EventBus.getDefault().post(new UserTokenHolder(uid));
            userRule = null;
            // An empty UserRule event follows the dropped rule.
            org.greenrobot.eventbus.EventBus.getDefault().post(new UserRule());
        }
    }


    public interface LoginCallback {
        /**
         * 登录或刷新令牌的结果回调
         */
        void onLoginResult(boolean success, String msg, UserToken data);
    }

    /**
     * Handles login and refresh replies. broadcast is true for login and false for the
     * constructor's refresh, and it decides whether UserTokenHolder events are posted.
     */
    public static class LoginObserver implements Observer<ResultModel<UserToken>> {

        private  LoginCallback callback;
        private final boolean broadcast;

        public LoginObserver(boolean broadcast, LoginCallback callback) {
            this.callback = callback;
            this.broadcast = broadcast;
        }

        @Override
        public void onSubscribe(io.reactivex.disposables.Disposable d) {

        }

        @Override
        public void onNext(ResultModel<UserToken> result) {
            if(result==null){
                if(callback!=null){
                    callback.onLoginResult(false,
                            "未知错误，请联系管理员！",
                            null);
                }
                return;
            }
            // A token counts only with CODE_OK, non-null data and isValid. For example, CODE_OK
            // with an invalid token falls to the last branch and reports the server message.
            if(result.getCode()==ResultCode.CODE_OK
                    && result.getData()!=null
                    && result.getData().isValid()){
                // The fetchRule call after a success returns at once while a rule is still cached,
                // so a refresh keeps the old rule without a new request.
                UserToken token = result.getData();
                UserManager.getInstance().saveToken(token);
                if(callback!=null){
                    callback.onLoginResult(true,"",token);
                }
                if(broadcast){
                    org.greenrobot.eventbus.EventBus.getDefault().post(new UserTokenHolder(token.getUid(),token));
                }
                //登陆成功后需要更新规则授权
                UserManager.getInstance().fetchRule(null);
            }else if(result.getCode() == ResultCode.CODE_EXPIRED){
                // An expiry clears the token and the rule, and the broadcast carries uid -1,
                // matching getUid for a logged-out user.
                UserManager.getInstance().saveToken(null);
                UserManager.getInstance().userRule = null;
                if(callback!=null){
                    callback.onLoginResult(false,"登陆失效",null);
                }
                if(broadcast){
                    org.greenrobot.eventbus.EventBus.getDefault().post(new UserTokenHolder(-1));
                }
            }else {
                if(callback!=null){
                    callback.onLoginResult(false,result.getMsg(),null);
                }
            }
            // Dropping the callback after the first result prevents a second report and releases
            // the caller.
            callback = null;
        }

        @Override
        public void onError(Throwable e) {
            if(callback!=null){
                callback.onLoginResult(false,
                        "连接服务器错误！",
                        null);
            }
            callback = null;
        }

        @Override
        public void onComplete() {
            callback = null;
        }
    }

    public static class RuleObserver extends TokenExpiredObserver<UserRule>{

        private ValueCallback2<UserRule> callback;

        public RuleObserver(ValueCallback2<UserRule> callback) {
            this.callback = callback;
        }

        @Override
        public void onNext(@NonNull ResultModel<UserRule> result) {
            UserRule rule = null;
            // Any other code or missing data stores null, which clears the cached rule so the next
            // fetchRule asks again.
            if(result.getCode() ==  ResultCode.CODE_OK
                    && result.getData()!=null){
                rule = result.getData();
            }
            UserManager.getInstance().userRule = rule;
            if(callback!=null){
                callback.accept(rule);
            }
            if(rule!=null){
                // Only a real rule is posted; a null rule reaches the callback alone.
                org.greenrobot.eventbus.EventBus.getDefault().post(rule);
            }
            callback = null;
        }

        @Override
        public void onError(@NonNull Throwable e) {
            if(callback!=null){
                // Hands back the cached rule, which is normally null because fetchRule only sends
                // a request when no rule is cached.
                callback.accept(UserManager.getInstance().userRule);
            }
            callback = null;
        }
    }

}
