/*
 * A login screen that obtains a WeChat or QQ authorisation and exchanges it for a user token.
 * Callers use checkLoginOrStart or start, which park their AuthorizeCallback in a static field
 * before launching the activity. A button click switches the status view to a loading page and
 * calls ShareManager.login. The platform result arrives in onResult, which on code 2 resets two
 * task flags and calls UserManager.login. The token then comes back through onLoginResult, which
 * notifies the parked callback and finishes. finish, back and destroy all clear the static
 * callback, so a stale caller is never notified later.
 */
package com.fenlazo.ui.user.authorize;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.core.AppContext;
import app.cache.CacheStore;
import app.data.user.UserManager;
import app.device.util.ClickFilter;
import app.widget.view.ViewContainer;
import app.ui.status.StatusPage;
import app.share.ShareManager;
import app.share.wechat.QqPlatform;
import app.share.wechat.WechatPlatform;
import app.util.AlertHelper;
import app.font.FontCache;

import cn.quavatro.core.app.base.BaseActivity;
import cn.quavatro.core.bean.user.UserToken;

import com.fenlazo.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class UserAuthorizeActivity extends BaseActivity implements View.OnClickListener,
        ShareManager.ShareCallback,
        UserManager.LoginCallback {

    /**
     * Static so it survives the gap between the caller's startActivity and this activity's
     * creation. Only one caller can wait at a time; a second start replaces the first callback.
     */
    private static AuthorizeCallback pendingCallback;

    private ViewContainer statusView;
    private TextView copyrightView;
    private boolean authorizing;

    /**
     * 震动动画，实现晃动提示的效果
     */
    private void startShakeAnimation(View view){
        if(view == null){
            return;
        }
        // The view moves from 0 to 3 pixels on both axes. CycleInterpolator(10) repeats that
        // motion ten times within the 800 ms duration, roughly 80 ms per cycle.
        Animation translateAnimation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 3, TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 3);
        // 循环执行10次 0<->3 的位移
        translateAnimation.setInterpolator(new CycleInterpolator(10));
        translateAnimation.setDuration(800);
        view.startAnimation(translateAnimation);
    }

    /**
     * When already logged in, the callback runs synchronously with the current token and true is
     * returned. Otherwise false is returned and the callback fires later, only after a successful
     * login.
     */
    public static boolean checkLoginOrStart(Context context, AuthorizeCallback callback){
        if(UserManager.getInstance().isLoggedIn()){
            if(callback != null){
                callback.onAuthorized(UserManager.getInstance().getToken());
            }
            return true;
        }
        if(context != null){
            start(context, callback);
        }
        return false;
    }

    public static void start(Context context, AuthorizeCallback callback){
        if(context == null){
            return;
        }
        // Stored before startActivity so the new instance finds it when a login result arrives.
        pendingCallback = callback;
        Intent intent = new Intent(context, UserAuthorizeActivity.class);
        boolean isActivity = context instanceof Activity;
        if(!isActivity){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // The fade transition can only be overridden when the caller is an Activity; otherwise the
        // default animation applies.
        if(isActivity){
            ((Activity)context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_authorize;
    }

    @Override
    public boolean collectState(Bundle map, HashMap<String, Serializable> pendingExit) {
        return false;
    }

    @Override
    public boolean applyState(Bundle map, HashMap<String, Serializable> pendingEnter) {
        return false;
    }

    @Override
    public void finish() {
        // Clearing here covers every closing path, including the finish after a successful login.
        pendingCallback = null;
        super.finish();
    }

    @Override
    public void initViews() {
        authorizing = false;
        findViewById(R.id.close).setOnClickListener(this);
        statusView = findViewById(R.id.statusLayout);
        copyrightView = findViewById(R.id.copyright);
        TextView weixin = findViewById(R.id.wx_login);
        // The "common" typeface is applied before the text so the icon glyph from the string
        // resource renders. The SpanBuilder enlarges that glyph 1.2x before the label.
        FontCache.getInstance().applyTypefaceNow(weixin, "common");
        weixin.setText(new textkit.span.builder.SpanBuilder(getResources().getString(R.string.icon_weixin), new RelativeSizeSpan(1.2f))
                .append(" 微信一键登陆"));
        weixin.setOnClickListener(this);
        TextView qq = findViewById(R.id.qq_login);
        FontCache.getInstance().applyTypefaceNow(qq, "common");
        qq.setText(new textkit.span.builder.SpanBuilder(getResources().getString(R.string.icon_qq), new RelativeSizeSpan(1.2f))
                .append("  QQ一键登陆"));
        qq.setOnClickListener(this);
        // Registers the page keys that switchPage uses for the loading state during authorisation
        // and login.
        statusView.addPage("loading", StatusPage.createSimple("loading", 0));
        statusView.addPage("empty", StatusPage.createSimple("empty", 0));
        statusView.addPage("error", StatusPage.createSimple("error", 0));
    }

    @Override
    public void onRestoreFailed(){
        copyrightView.setMovementMethod(LinkMovementMethod.getInstance());
        copyrightView.setHighlightColor(getResources().getColor(android.R.color.transparent));
        copyrightView.setOnClickListener(this);
    }

    /**
     * 登陆完成结果回调
     * @param isOk 是否成功
     * @param message 错误消息
     * @param token 登陆凭证
     */
    @Override
    public void onLoginResult(boolean isOk, String message, UserToken token) {
        if(isOk){
            // 登陆成功回调
            if(pendingCallback != null){
                // The callback is invoked before finish(), because finish() nulls pendingCallback.
                pendingCallback.onAuthorized(token);
            }
            pendingCallback = null;
            finish();
        }else{
            // On failure the pending callback is kept, so the user can retry with either button.
            statusView.selectPage("");
            AlertHelper.showErrorText(this, "登陆失败:"+message, null);
        }
    }

    /**
     * 授权回调通知
     * @param result -1失败，2成功
     * @param message 错误消息
     * @param userinfo 授权得到的用户信息
     */
    @Override
    public void onResult(int result, String message, Map<String, String> userinfo) {
        // Result codes other than -1 and 2 change nothing, so the loading page stays until
        // onResume reselects the status page.
        if(result == -1){
            statusView.selectPage("");
            AlertHelper.showErrorText(this, "授权失败:"+message, null);
        }else if(result == 2){
            // 成功
            AppContext.getContext().getSharedPreferences("app_task_info", Context.MODE_PRIVATE)
                    .edit().putBoolean("async_user_info", false)
                    .putBoolean("skip_favor_check", false)
                    .commit();
            Bundle arg = new Bundle();
            arg.putString("text", "正在登陆中...");
            statusView.switchPage("loading", arg);
            // 使用授权信息登陆
            UserManager.getInstance().login(userinfo, this);
        }
    }

    @Override
    public String[] getRequiredPermissions() {
        // Returns null on Android 10 and above, and READ_PHONE_STATE alone on older versions.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            // android 10 无需权限
            return null;
        }
        return new String[]{
                Manifest.permission.READ_PHONE_STATE
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to ShareManager so the platform login started in onClick can
        // deliver its outcome to onResult.
        ShareManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Clearing before the base back handling means backing out never notifies the caller.
        pendingCallback = null;
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Taps that ClickFilter reports as too fast are dropped, which avoids starting two
        // platform logins at once.
        if(!CacheStore.getByClass(ClickFilter.class).checkFastClick()){
            switch (view.getId()){
                case R.id.close:{
                    onBackPressed();
                    break;
                }
                case R.id.wx_login:{
                    statusView.switchPage("loading", StatusPage.buildArgs("启动微信授权中...", 0));
                    ShareManager.getInstance().login(this, WechatPlatform.class, this);
                    break;
                }
                case R.id.qq_login:{
                    statusView.switchPage("loading", StatusPage.buildArgs("启动QQ授权中...", 0));
                    ShareManager.getInstance().login(this, QqPlatform.class, this);
                    break;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        pendingCallback = null;
        ShareManager.destroy();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(statusView != null) {
            // Runs on every return to the foreground, for example after switching back from WeChat
            // or QQ, and reselects the status page. The null check covers an onResume that runs
            // before initViews has assigned statusView.
            statusView.selectPage("");
        }
    }

    public interface AuthorizeCallback{
        void onAuthorized(UserToken user);
    }

}
