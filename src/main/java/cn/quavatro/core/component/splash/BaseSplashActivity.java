/*
 * Base for splash screens: initViews creates a SplashView with this activity as its callback,
 * onRestoreFailed picks a splash to show, and next() runs the subclass's onSplashFinished, then
 * finishes with a slide animation. The splashPresenter field is shared by pause, resume and
 * destroy. Those methods forward to it and null-check it, because it is only assigned in
 * initViews.
 */
package cn.quavatro.core.component.splash;

import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import cn.quavatro.core.R;
import cn.quavatro.core.app.base.BaseActivity;
import cn.quavatro.core.bean.core.SplashBean;

import app.splash.SplashManager;
import app.splash.view.SplashView;
import app.device.util.StatusBarStyle;

import java.io.Serializable;
import java.util.HashMap;

public abstract class BaseSplashActivity extends BaseActivity implements SplashView.SplashCallback {

    public SplashView splashPresenter;

    /**
     * 下一页
     */
    public abstract void onSplashFinished();

    @Override
    public boolean collectState(Bundle outState, HashMap<String, Serializable> saveFiles) {
        return false;
    }

    @Override
    public boolean applyState(Bundle savedState, HashMap<String, Serializable> restoreFiles) {
        return false;
    }

    @Override
    public void onRestoreFailed() {
        // Both sizes are 0 unless a subclass overrides getTargetWidth and getTargetHeight.
        int w = getTargetWidth();
        int h = getTargetHeight();
        SplashManager manager = new SplashManager();
        SplashBean splash = manager.getRandomSplash();
        // The random splash from SplashManager is used only when it is non-null and reports itself
        // valid; otherwise the local splash is shown at the same size.
        if(splash != null && splash.isValid()) {
            splashPresenter.showSplash(activity, splash, w, h);
        }else{
            splashPresenter.showLocalSplash(activity, w, h);
        }
    }

    public int getTargetWidth(){
        return 0;
    }

    public int getTargetHeight(){
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.lib_splash_view;
    }

    @Override
    public void next() {
        // Once finishing has begun, a further call returns here, so onSplashFinished and finish do
        // not run again.
        if(isFinishing()){
            return;
        }
        onSplashFinished();
        finish();
        overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT < 21) {//API小于21时全屏显示，去掉状态栏
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onDestroy() {
        if(splashPresenter != null) {
            // Nulling the field after release makes any later call here skip the released
            // presenter.
            splashPresenter.release();
            splashPresenter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if(splashPresenter != null) {
            splashPresenter.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if(splashPresenter != null) {
            // Resume is reported to the presenter as onAdClosed, while pause maps to its onPause.
            splashPresenter.onAdClosed();
        }
        super.onResume();
    }

    @Override
    public void setupStatusBar(StatusBarStyle statusBar) {
        // The colour is cleared before the base class applies its own status bar setup.
        statusBar.clearStatusBarColor(getWindow());
        super.setupStatusBar(statusBar);
    }

    @Override
    public void initViews() {
        splashPresenter = new SplashView(this, this);
    }
}
