/*
 * A standalone browser screen for one URL, passed as the intent's data. start() builds that
 * intent, canInit reports whether a URL is present, and initViews wires the buttons, status layout
 * and a WebViewController. onRestoreFailed then loads the URL. The controller reports back through
 * the listener methods, which switch the progress bar and status pages and toggle the close
 * button. Back presses, activity results and destroy are forwarded to the controller.
 */
package cn.quavatro.core.component.web.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.quavatro.core.R;
import cn.quavatro.core.app.base.BaseActivity;
import cn.quavatro.core.widget.status.layout.StatusFrameLayout;

import app.cache.CacheStore;
import app.web.chrome.UrlFilter;
import app.web.chrome.WebViewController;
import app.device.util.ClickFilter;
import app.widget.view.SwitchablePage;
import app.widget.view.ViewContainer;
import app.ui.status.StatusPage;

import java.io.Serializable;
import java.util.HashMap;

public class CustomWebActivity extends BaseActivity implements
        View.OnClickListener,
        ViewContainer.ViewEventListener,
        WebViewController.WebEventListener,
        WebViewController.ActivityStarter {

    private TextView titleView;
    private ImageView closeButton;
    public ImageView settingButton;
    private ProgressBar progressBar;
    public StatusFrameLayout statusLayout;
    /**
     * The controller is created in initViews and nulled in onDestroy, and every method here checks
     * it for null before use.
     */
    public WebViewController webController;

    public static void start(Context self, String url){
        Intent intent = new Intent(self, CustomWebActivity.class);
        // A caller that is not an activity has no task to join, so the new-task flag is needed;
        // the slide transition can only be applied when the caller is an activity.
        if(!(self instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // With an empty or null url the intent carries no data, and canInit then returns false.
        if(!TextUtils.isEmpty(url)){
            intent.setData(Uri.parse(url));
        }
        self.startActivity(intent);
        if(self instanceof Activity) {
            Activity act = (Activity) self;
            act.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    @Override
    public void onRestoreFailed() {
        String url = getIntent().getDataString();
        if(!TextUtils.isEmpty(url) && webController != null){
            webController.loadUrl(url);
        }
    }

    @Override
    public boolean collectState(Bundle outState, HashMap<String, Serializable> saveFiles) {
        return false;
    }

    @Override
    public boolean applyState(Bundle savedState, HashMap<String, Serializable> restoreFiles) {
        return false;
    }

    @Override
    public void onLoadError(WebView view, String failUrl, int errorCode, String description) {
        if(progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if(statusLayout != null) {
            // On error the progress bar is hidden and the page registered by setupErrorStatus is
            // shown.
            statusLayout.selectPage("error");
        }
    }

    @Override
    public void onPageStarted2(WebView view, String url) {
        if(progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        if(statusLayout != null) {
            statusLayout.selectPage("loading");
        }
    }

    @Override
    public void onPageLoaded(WebView view, String url) {
        if(progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if(statusLayout != null) {
            statusLayout.selectPage(null);
        }
        // When loading finishes, the close button is shown only if the WebView has history; back
        // then steps through pages, and close offers a direct exit.
        if(closeButton != null) {
            closeButton.setVisibility(view.canGoBack() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onTitleReceived(WebView view, String title) {
        if(titleView != null){
            titleView.setText(title == null ? "" : title);
        }
    }

    @Override
    public void onProgress(WebView view, int newProgress) {
        if(progressBar == null){
            return;
        }
        // The animated setProgress overload exists only from API 24.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            progressBar.setProgress(newProgress,true);
        } else {
            progressBar.setProgress(newProgress);
        }
    }

    @Override
    public void onPageEvent(SwitchablePage page, String code, String tips) {
        // Only the "reload" code from a status page is acted on; any other code is ignored.
        if("reload".equals(code)) {
            if(webController != null) {
                webController.reload();
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_custom_web;
    }

    @Override
    public void finish() {
        super.finish();
        // Every exit plays the reverse of the slide that start() applies.
        overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if(webController != null) {
            webController.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back first tries page history; the activity closes only when there is no controller or
        // goBack returns false.
        if(webController == null || !webController.goBack()){
            super.onBackPressed();
        }
    }

    @Override
    public boolean shouldOverrideUrl(WebView view, String url) {
        return UrlFilter.shouldIntercept(this, view, url);
    }

    @Override
    public void onClick(View view) {
        // A tap that the shared ClickFilter flags as a fast click under the "web" key is ignored.
        if (CacheStore.getByClass(ClickFilter.class).checkFastClickWithTip("web")) {
            return;
        }
        int id = view.getId();
        // The setting button receives this listener but triggers nothing here. Close finishes at
        // once, while back goes through onBackPressed, and so through page history first.
        if (id != R.id.setting) {
            if (id == R.id.close) {
                this.finish();
            } else if (id == R.id.back) {
                onBackPressed();
            }
        }
    }

    @Override
    public void onDestroy() {
        if(webController != null){
            webController.destroy();
            webController = null;
        }
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String url = intent.getDataString();
        // A new intent navigates only when its data starts with "http", a check onRestoreFailed
        // does not make.
        if(!TextUtils.isEmpty(url) && url.startsWith("http") && webController != null){
            webController.loadUrl(url);
        }
    }

    @Override
    public boolean canInit(Bundle savedState) {
        return !TextUtils.isEmpty(getIntent().getDataString());
    }

    public void setupErrorStatus(ViewContainer container, int background){
        // Registers the page that onLoadError selects under the id "error", drawn with the given
        // background colour.
        container.addPage("error", StatusPage.createWithIcon("error", background,0,null) );
    }


    /**
     * init android control views, like listeners, default value, view style etc.
     */
    @Override
    public void initViews() {
        titleView = findViewById(R.id.title);
        closeButton = findViewById(R.id.close);
        settingButton = findViewById(R.id.setting);
        progressBar = findViewById(R.id.web_progress);
        statusLayout = findViewById(R.id.statusLayout);
        WebView webView = findViewById(R.id.webview);
        statusLayout.setEventListener(this);
        // statusLayout is used here without a null check, so the layout must contain the
        // statusLayout and webview ids.
        setupErrorStatus(statusLayout, getResources().getColor(R.color.windowBackground));

        // 设置无滚动条到边的效果
        webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        webController = new WebViewController(webView, this, this);
        if(closeButton != null){
            closeButton.setOnClickListener(this);
        }
        if(settingButton != null){
            settingButton.setOnClickListener(this);
        }
        View back = findViewById(R.id.back);
        if(back != null){
            back.setOnClickListener(this);
        }
        // Clients are set up only after every view field and listener is assigned, so callbacks
        // from the controller find them in place.
        if(webController != null) {
            webController.setupClients();
        }
    }



}
