/*
 * A splash screen that decides between a permission dialog and an ad-backed splash, then hands off
 * to the main screen or simply closes. onRestoreFailed checks the stored permission agreement. It
 * either starts the ad flow or shows PermissionDialogFragment, whose answer goes to
 * handlePermissionChoice. The ad callbacks (onCompleted, onFailed, onFinish2) and onResume all
 * funnel into next(). The fields adFinished and openHome decide whether a callback moves on.
 * openHome is read in onCreate from the "home" extra, and it decides whether the base flow
 * continues or the activity just finishes.
 */
package com.fenlazo.ui.splash;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import app.ad.AdListener;
import app.ad.AdManager;
import app.device.util.StatusBarStyle;
import app.share.ShareManager;
import app.share.wechat.WeiboPlatform;

import cn.quavatro.core.component.splash.BaseSplashActivity;

import com.fenlazo.App;
import com.fenlazo.R;
import com.fenlazo.ui.dialog.common.PermissionDialogFragment;
import com.fenlazo.ui.main.MainViewActivity;

public class SplashActivity extends BaseSplashActivity implements AdListener {

    /**
     * Set only by onCompleted. Once true, onFinish2 no longer calls next() and every later
     * onResume does, so coming back to this screen after a completed ad moves on.
     */
    private boolean adFinished = false;
    /**
     * Filled in onCreate before any ad callback can run. When false, next() closes this screen
     * instead of continuing the base splash flow.
     */
    private boolean openHome;

    @Override
    public void onSplashFinished() {
        String tag = null;
        String heartyAutoStart = null;
        Intent intent = getIntent();
        if (intent != null) {
            tag = intent.getStringExtra("tag");
            heartyAutoStart = intent.getStringExtra("hearty_auto_start");
        }
        // Only the exact values "on" and "off" select launch with a boolean; anything else,
        // including null, uses start. For example, "off" gives launch(this, tag, false), while
        // "yes" gives start(this, tag).
        if(heartyAutoStart != null && ("on".equals(heartyAutoStart) || "off".equals(heartyAutoStart))){
            MainViewActivity.launch(this, tag, "on".equals(heartyAutoStart));
        }else {
            MainViewActivity.start(this, tag);
        }
    }

    @Override
    public void onTick(int adIndex, long millisUntilFinished) {
        if (splashPresenter != null && splashPresenter.getButton() != null) {
            // Integer division truncates, so 4500 ms remaining shows "(4s)" and the final second
            // shows "(0s)".
            splashPresenter.getButton().setText("马上跳过" + " (" + (millisUntilFinished / 1000) + "s)");
        }
    }

    @Override
    public void onRestoreFailed() {
        // The agreement flag is saved by handlePermissionChoice, so after one acceptance later
        // launches skip the dialog.
        if(App.getInstance2().getLifecycleHelper().isPermissionAgreed()){
            startSplashFlow();
        }else {
            // 尚未同意，先弹框说明并请求权限
            requestPermissions(true, getPermissionsArray());
        }
    }

    @Override
    public void onShown(int adIndex) {
        if (splashPresenter != null) {
            splashPresenter.showIcon();
        }
    }

    @Override
    public void onCompleted(int adIndex, boolean isDoNext) {
        // The flag is set before next() so onFinish2 and onResume see it. When isDoNext is true,
        // moving on is left to the next onResume.
        adFinished = true;
        if (!isDoNext) {
            next();
        }
    }

    @Override
    public void onFailed(int adIndex, String message) {
        next();
    }

    @Override
    public void onFinish2(int adIndex) {
        // Guards against a second next() after onCompleted has already handled a finished ad.
        if(!adFinished){
            next();
        }
    }

    @Override
    public String[] getRequiredPermissions() {
        // 网络
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return new String[]{
                    Manifest.permission.INTERNET
            };
        }
        return new String[]{
                Manifest.permission.INTERNET
        };
    }

    @Override
    public String[] getOptionalPermissions() {
        // 存储，Android 10 以下另加电话状态
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
        }
        return new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE
        };
    }

    @Override
    public int getTargetHeight() {
        return R.mipmap.ic_splash_bottom;
    }

    @Override
    public void setupStatusBar(StatusBarStyle statusBarStyle) {
        // The color is cleared first, then dark status-bar icons are set so they stay readable on
        // the white bar applied last.
        statusBarStyle.clearStatusBarColor(getWindow());
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        statusBarStyle.setStatusBarDarkIcon(getWindow(), true);
        statusBarStyle.setStatusBarColor(getWindow(), Color.WHITE);
    }

    @Override
    public void requestPermissions(boolean isFirst, String[] permissions) {
        // The dialog's answer is passed to handlePermissionChoice along with the same isFirst flag
        // and permission array.
        PermissionDialogFragment.showPermission(this, (Boolean pass) -> handlePermissionChoice(isFirst, permissions, pass));
    }

    @Override
    public void next() {
        // openHome is false when the screen was opened with the "home" extra set to false, as
        // start2 does, so it just finishes back to the caller.
        if (openHome) {
            super.next();
        } else {
            finish();
        }
    }

    /**
     * Runs only after permission agreement. It initialises ads and hides the skip button, then
     * either falls back to the base handling or shows the resource splash over the ad. Ad
     * preloading and the Weibo handler lookup happen on both paths.
     */
    private void startSplashFlow(){
        // 初始化广告
        AdManager.getInstance().initDefault(this);
        // 预设广告按钮
        splashPresenter.getButton().setVisibility(View.INVISIBLE);
        // 记录首次安装时间
        long firstInstall = App.getInstance2().getLifecycleHelper().getPrefs().getLong("tfirst", 0);
        // A missing key reads as 0, and any value below 10 counts as unset. For example,
        // 12,345,678 ms at that moment is stored as 12,345 seconds.
        if(firstInstall < 10){
            long time = System.currentTimeMillis() / 1000;
            App.getInstance2().getLifecycleHelper().getPrefs().edit().putLong("tfirst", time).commit();
        }
        // Short-circuit evaluation means showSplash is never called for a logged-out user; both
        // that case and a false return from showSplash take the fallback.
        if(!App.getInstance2().isLoggedIn()
                || !AdManager.getInstance().showSplash(this, splashPresenter.getAdContainer(), (View) splashPresenter.getButton().getParent(), this)) {
            // This calls the base-class method directly, not this class's override, so it cannot
            // loop back into the permission check.
            super.onRestoreFailed();
        }else{
            splashPresenter.getButton().setTextSize(12f);
            splashPresenter.showResSplash(activity, getTargetWidth(), getTargetHeight(), false);
        }
        // 预加载广告资源
        AdManager.getInstance().preload(getApplicationContext());
        // 预初始化社交平台
        ShareManager.getHandler(WeiboPlatform.class);
    }

    /**
     * 用户权限弹框选择后触发
     * @param permissions 需要的权限
     * @param pass 是否已同意
     */
    private void handlePermissionChoice(boolean isFirst, String[] permissions, Boolean pass) {
        // Agreement is recorded before the base request runs, so the dialog is not shown again on
        // a later onRestoreFailed.
        if(pass){
            App.getInstance2().getLifecycleHelper().onPermissionAgreed(getApplicationContext());
            // Agreement is saved before the base permission request, so later calls to onRestoreFailed
            // take the startSplashFlow path.
            SplashActivity.super.requestPermissions(isFirst, permissions);
        }else{
            // 拒绝后退出
            App.getInstance2().exit();
            // Called after App.exit so this screen closes even if exit leaves activities open.
            SplashActivity.this.finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A null intent or a missing "home" extra both default to opening home.
        this.openHome = intent == null || intent.getBooleanExtra("home", true);
    }

    @Override
    public void onDestroy() {
        // Sets the ad manager's user id to "splash" before the base teardown runs.
        AdManager.getInstance().setUserId("splash");
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Covers an ad that completed with isDoNext true: the move to the next screen happens once
        // the user returns here.
        if (adFinished) {
            next();
        }
    }

    /**
     * Opens the splash with openHome false and no extras, so next() finishes back to the caller.
     */
    public static void start2(Context context) {
        startWithArgs(context, false, null, null);
    }

    public static void startWithArgs(Context context, boolean openHome, String tag, String heartyAutoStart) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, SplashActivity.class);
        // A context that is not an Activity has no task to launch into, so NEW_TASK is required.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("home", openHome);
        // Null or empty tag and hearty_auto_start are left out, so onSplashFinished reads them as
        // null and uses the plain start path.
        if(tag != null && !tag.isEmpty()){
            intent.putExtra("tag", tag);
        }
        if(heartyAutoStart != null && !heartyAutoStart.isEmpty()){
            intent.putExtra("hearty_auto_start", heartyAutoStart);
        }
        context.startActivity(intent);
    }

}
