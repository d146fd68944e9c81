/*
 * Drives a splash screen's views: it loads header and footer images through the image loader into
 * their containers, shows an optional mark, then either starts a 5-second countdown with a skip
 * button when the splash has a link, or schedules a move on after 2.5 seconds. Moving on goes
 * through callback.next(), reached from the skip button, a delayed runnable, the countdown finish,
 * or onAdClosed after an ad click. release clears the ad container, cancels the timer and drops
 * pending handler tasks.
 */
package app.splash.view;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quavatro.core.R;
import cn.quavatro.core.bean.core.SplashBean;

import app.image.ImageLoader;
import app.image.ImageLoaderHolder;
import app.image.ImageLoaderProvider;
import app.router.UrlRouter;
import app.timer.SplashCountDownTimer;

public class SplashView implements SplashCountDownTimer.TickListener, ImageLoaderHolder {

    private static final int DELAY_MS = 2500;

    private final SplashCountDownTimer timer;
    private boolean clicked = false;
    private ViewGroup adContainer;
    private ViewGroup iconContainer;
    private ViewGroup footerContainer;
    private TextView button;
    private TextView markView;
    private ImageView iconView;
    private ImageView footerView;
    private SplashCallback callback;
    private Handler handler;

    public SplashView(Activity activity,SplashCallback callback) {
        // Counts 5000 ms down in 1000 ms steps; the timer holds this view only weakly.
        timer = new SplashCountDownTimer(5 * 1000, 1000, this);
        this.iconContainer = activity.findViewById(R.id.id_splash_icon_container);
        this.footerContainer = activity.findViewById(R.id.id_splash_bottom_container);
        this.button = activity.findViewById(R.id.adview_btn);
        this.markView = activity.findViewById(R.id.adview_mark);
        this.adContainer = activity.findViewById(R.id.ad_container);

        // The show methods must run before release, since release sets this handler to null.
        this.handler = new Handler();
        this.callback = callback;
        // The skip button stays hidden until showIcon or a linked splash makes it visible.
        button.setVisibility(View.INVISIBLE);
        markView.setVisibility(View.GONE);
        button.setOnClickListener(this::onButtonClicked);
    }

    private void onButtonClicked(View v) {
        if(this.callback != null){
            this.callback.next();
        }
    }

    private void onDelayedSkip() {
        if(this.callback != null){
            this.callback.next();
        }
    }

    private void onAdClicked(View v) {
        // Marks the click so onPause releases everything and onAdClosed later moves on.
        clicked = true;
        UrlRouter.getInstance().onClick(v);
    }

    private void onTimeoutSkip() {
        if(this.callback != null){
            this.callback.next();
        }
    }


    /**
     * "icon" or "footer" picks the container; each image view is created once and reused on later
     * calls, and any other type loads nothing.
     */
    private void loadImage(String type, Uri uri, boolean gif){
        if(uri == null){
            return;
        }
        ImageView view = null;
        if("icon".equals(type)){
            if(this.iconView == null){
                this.iconView = getLoader().createView(this.iconContainer, -1, -1, 999999);
                // Width and height of -1 are MATCH_PARENT, so the image fills its container.
                this.iconContainer.addView(this.iconView, -1, -1);
            }
            view = this.iconView;
        }else if("footer".equals(type)){
            if(this.footerView == null){
                this.footerView = getLoader().createView(this.footerContainer, -1, -1, 999999);
                this.footerContainer.addView(this.footerView, -1, -1);
            }
            view = this.footerView;
        }
        if(view != null){
            getLoader().load(view, uri, 999999, gif);
        }
    }


    @Override
    public void onTick2(long value) {
        if(button != null){
            // value is milliseconds left, shown in whole seconds: 4300 ms shows 4s.
            button.setText("马上跳过 (" + value / 1000 + "s)");
        }
    }

    @Override
    public void onFinish() {
        if(this.callback != null){
            this.callback.next();
        }
    }

    public void release() {
        if(this.adContainer != null){
            this.adContainer.removeAllViews();
        }
        if(timer != null){
            timer.release();
        }
        if(handler != null){
            // Drops the pending delayed skip so next() is not called after release.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    public ViewGroup getAdContainer() {
        return adContainer;
    }

    public TextView getButton() {
        return button;
    }

    public void onPause() {
        // Once the ad is clicked, leaving stops the timer and pending skips; moving on is left to
        // onAdClosed when the screen comes back.
        if (clicked) {
            this.release();
        }
    }

    /**
     * Only an earlier ad click leads on; otherwise the call is ignored.
     */
    public void onAdClosed() {
        if (clicked) {
            if(this.callback != null){
                this.callback.next();
            }
        }
    }

    /**
     * Fades the icon container from opaque to transparent over 800 ms and shows the skip button at
     * once.
     */
    public void showIcon() {
        // showIcon 渐隐
        ObjectAnimator animator = ObjectAnimator.ofFloat(iconContainer, "alpha", 1f, 0f);
        animator.setDuration(800);
        animator.start();
        button.setVisibility(View.VISIBLE);
    }

    public void showLocalSplash(Context context, int icon, int footer) {
        this.showResSplash(context, icon, footer, true);
    }

    public void showResSplash(Context context, int icon, int footer, boolean tryWait){
        if (icon != 0) {
            loadImage("icon", Uri.parse("res://" + context.getPackageName() + "/" + icon), false);
        }
        if (footer != 0) {
            loadImage("footer", Uri.parse("res://" + context.getPackageName() + "/" + footer), false);
        }
        // 加载完闪屏直接进入下一个。
        if(tryWait){
            handler.postDelayed(this::onDelayedSkip, DELAY_MS);
        }
    }

    public void showSplash(Context context, SplashBean splash, int icon, int footer) {
        // A null or invalid bean falls back to the local resources and the delayed skip.
        if (splash == null || !splash.isValid()) {
            this.showLocalSplash(context, icon, footer);
            return;
        }
        // An http header URL wins over the resource id; ".gif" anywhere in it, in any case, loads
        // it as animated.
        if (splash.getHeader() != null && splash.getHeader().startsWith("http")) {
            loadImage("icon", Uri.parse(splash.getHeader()), splash.getHeader().toLowerCase().contains(".gif"));
        } else if (icon != 0) {
            loadImage("icon", Uri.parse("res://" + context.getPackageName() + "/" + icon), false);
        }
        if (splash.getFooter() != null && splash.getFooter().startsWith("http")) {
            loadImage("footer", Uri.parse(splash.getFooter()), splash.getFooter().toLowerCase().contains(".gif"));
        } else if (footer != 0) {
            loadImage("footer", Uri.parse("res://" + context.getPackageName() + "/" + footer), false);
        }
        if (!TextUtils.isEmpty(splash.getMark())) {
            markView.setText(splash.getMark());
            markView.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(splash.getUrl())) {
            // 启动倒计时
            timer.start();
            // 点击图标跳转链接
            if (iconView != null) {
                // The URL is stored as the view's tag under R.id.url and the click view is passed
                // to UrlRouter; the icon is clickable only if an icon image was loaded above.
                iconView.setTag(R.id.url, splash.getUrl());
                iconView.setOnClickListener(this::onAdClicked);
            }
            button.setVisibility(View.VISIBLE);
        }else{
            // 加载完闪屏直接进入下一个。
            handler.postDelayed(this::onTimeoutSkip, DELAY_MS);
        }
    }

    @Override
    public ImageLoader getLoader() {
        return ImageLoaderProvider.getLoader(this);
    }


    public interface SplashCallback{
        void next();
    }
}
