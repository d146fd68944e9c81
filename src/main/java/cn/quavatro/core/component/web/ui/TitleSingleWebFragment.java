/*
 * Hosts a single web page under a title bar with a back button, a setting button, a progress bar
 * and a status layout. initViews binds the views, builds a WebViewController over the web view,
 * calls setupClients and only then runs the parent's initViews. The page callbacks then drive the
 * views: a page start shows the progress bar, progress events move it, the received title fills
 * the title view, and a finished or failed load hides the bar and picks the status page.
 */
package cn.quavatro.core.component.web.ui;

import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.quavatro.core.R;
import cn.quavatro.core.widget.status.layout.StatusFrameLayout;

import app.cache.CacheStore;
import app.device.util.ClickFilter;
import app.widget.view.ViewContainer;
import app.web.chrome.WebViewController;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 单页面加载的WEB界面
 */
public class TitleSingleWebFragment extends SingleWebFragment implements View.OnClickListener {
    private ProgressBar progressBar;
    private TextView titleView;
    private ImageView backButton;
    /**
     * Left public; initViews sets it to GONE, so it stays hidden unless code elsewhere shows it.
     */
    public ImageView settingButton;
    @Override
    public int getLayoutId() {
        return R.layout.activity_custom_web;
    }

    @Override
    public View createView(@NonNull LayoutInflater li, @Nullable ViewGroup container) {
        return li.inflate(getLayoutId(), container,false);
    }

    @Override
    public void initViews(View contentView) {
        this.titleView = contentView.findViewById(R.id.title);
        this.backButton = contentView.findViewById(R.id.back);
        this.settingButton = contentView.findViewById(R.id.setting);
        this.progressBar = contentView.findViewById(R.id.web_progress);
        this.statusLayout = (StatusFrameLayout) contentView.findViewById(R.id.statusLayout);
        WebView webview = contentView.findViewById(R.id.webview);
        this.titleView.setGravity(Gravity.CENTER);
        this.statusLayout.setEventListener(this);
        // The status pages get the window background colour, and the override below then removes
        // the loading page so the progress bar alone shows loading.
        this.setupStatusViews(statusLayout,getResources().getColor(R.color.windowBackground));
        webview.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // 添加web控制器
        this.webController = new WebViewController(webview,this,this);
        if(this.backButton != null){
            this.backButton.setOnClickListener(this);
        }
        if(this.settingButton!= null){
            this.settingButton.setOnClickListener(this);
            // 默认隐藏设置按钮
            this.settingButton.setVisibility(View.GONE);
        }
        if(this.webController != null){this.webController.setupClients();}
        // Runs last, so by the time the parent's initViews executes, webController is assigned and
        // its clients are set up.
        super.initViews(contentView);
    }

    @Override
    public void setupStatusViews(ViewContainer status, int background) {
        super.setupStatusViews(status, background);
        // 移除loading显示，进度条模式
        status.remove("loading");
    }

    // ====================================================================================================================================
    // --------------------------------------------------------继承事件------------------------------------------------------------------------
    @Override
    public void onPageLoaded(WebView webView, String url) {
        if(this.progressBar != null){
            this.progressBar.setVisibility(View.GONE);
        }
        if(this.statusLayout != null){
            this.statusLayout.selectPage(null);
        }

        if(this.backButton != null){
            // Re-checked after every finished load, so the back button stays hidden on the first
            // page and appears once the web view has history, for example after following one
            // link.
            this.backButton.setVisibility(webView.canGoBack()?View.VISIBLE:View.GONE);
        }
    }

    @Override
    public void onPageStarted2(WebView webView, String url) {
        if(this.progressBar != null){
            this.progressBar.setVisibility(View.VISIBLE);
        }
        if(this.statusLayout != null){
            this.statusLayout.selectPage("loading");
        }
    }

    @Override
    public void onProgress(WebView view, int newProgress) {
        if(this.progressBar == null){
            return;
        }
        // Android 7.0 (API 24) added the animated setProgress overload; older devices set the
        // value without animation.
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.N){
            this.progressBar.setProgress(newProgress,true);
        }else{
            this.progressBar.setProgress(newProgress);
        }
    }

    @Override
    public void onTitleReceived(WebView webView, String title) {
        super.onTitleReceived(webView, title);
        // The parent receives the raw title first; a null title is shown here as empty text.
        if(this.titleView != null){
            this.titleView.setText(title == null ? "":title);
        }
    }
    @Override
    public void onLoadError(WebView view, String url, int code, String description) {
        // WEB界面加载失败，这里显示错误
        if(this.progressBar != null){
            this.progressBar.setVisibility(View.GONE);
        }
        if(this.statusLayout != null){
            this.statusLayout.selectPage("error");
        }
    }

    @Override
    public void onClick(View v) {
        // A click that ClickFilter flags as too fast under the "web" key is dropped before any id
        // is checked.
        if(CacheStore.getByClass(ClickFilter.class).checkFastClickWithTip("web")){
            return;
        }
        int id = v.getId();
        if(id == R.id.setting){

        }else if(id == R.id.close){

        }else if(id == R.id.back){
            // 返回按钮
            if(this.webController != null){this.webController.goBack();}
        }
    }

    @Override
    public boolean collectState(Bundle activityState, HashMap<String, Serializable> fragmentState) {
        // Returns false without reading or writing either state container; applyState below does
        // the same.
        return false;
    }

    @Override
    public boolean applyState(Bundle activityState, HashMap<String, Serializable> fragmentState) {
        return false;
    }
}
