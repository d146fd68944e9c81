/*
 * A fragment that shows one URL, taken from its "data" argument, in a WebView built in code.
 * createView wraps a CustomWebView in a StatusFrameLayout and creates the WebViewController.
 * initViews then sets up the controller's clients and a back-key listener, and onRestoreFailed
 * loads the URL. Unlike the activity, this fragment saves and restores state through the
 * controller and sends page titles to setTitle2.
 */
package cn.quavatro.core.component.web.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.quavatro.core.R;
import cn.quavatro.core.app.base.BaseFragment;
import cn.quavatro.core.component.web.CustomWebView;
import cn.quavatro.core.widget.status.layout.StatusFrameLayout;

import app.web.chrome.UrlFilter;
import app.web.chrome.WebViewController;
import app.widget.view.SwitchablePage;
import app.widget.view.ViewContainer;
import app.ui.status.StatusPage;

import java.io.Serializable;
import java.util.HashMap;

public class SingleWebFragment extends BaseFragment implements
        ViewContainer.ViewEventListener,
        WebViewController.WebEventListener,
        WebViewController.ActivityStarter {

    public StatusFrameLayout statusLayout;
    /**
     * The controller is created in createView and nulled in onDestroy; each use checks it for
     * null.
     */
    public WebViewController webController;

    @Override
    public void onRestoreFailed() {
        // getArguments() must not be null here; when the "data" key is missing, the empty default
        // means nothing is loaded.
        String url = getArguments().getString("data", "");
        if(!TextUtils.isEmpty(url) && webController != null){
            webController.loadUrl(url);
        }
    }

    @Override
    public void onLoadError(WebView view, String failUrl, int errorCode, String description) {
        if(statusLayout != null) {
            statusLayout.selectPage("error");
        }
    }

    @Override
    public void onPageStarted2(WebView view, String url) {
        if(statusLayout != null) {
            statusLayout.selectPage("loading");
        }
    }

    @Override
    public void onPageLoaded(WebView view, String url) {
        if(statusLayout != null) {
            statusLayout.selectPage(null);
        }
    }

    @Override
    public void onTitleReceived(WebView view, String title) {
        setTitle2(title == null ? "" : title);
    }

    /**
     * Progress is ignored, because this fragment has no progress bar.
     */
    @Override
    public void onProgress(WebView view, int newProgress) {
    }

    @Override
    public void onPageEvent(SwitchablePage page, String code, String tips) {
        if("reload".equals(code)) {
            if(webController != null) {
                webController.reload();
            }
        }
    }

    @Override
    public boolean shouldOverrideUrl(WebView view, String url) {
        return UrlFilter.shouldIntercept(this, view, url);
    }

    @Override
    public boolean collectState(Bundle outState, HashMap<String, Serializable> saveFiles) {
        if( webController != null){
            // Both state hooks delegate to the controller, so what survives recreation is whatever
            // saveState writes into outState and saveFiles. Without a controller, nothing is saved
            // or restored.
            return webController.saveState(outState, saveFiles);
        }
        return false;
    }

    @Override
    public boolean applyState(Bundle savedState, HashMap<String, Serializable> restoreFiles) {
        if( webController != null){
            return webController.restoreState(savedState, restoreFiles);
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if(webController != null) {
            webController.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public int getLayoutId() {
        // No layout id is given; the view tree is built in createView.
        return 0;
    }

    @NonNull
    @Override
    public View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        statusLayout = new StatusFrameLayout(getContext());
        statusLayout.setEventListener(this);
        setupStatusViews(statusLayout, getResources().getColor(R.color.windowBackground) );
        // The WebView gets the application context, which CustomWebView would also substitute for
        // any context passed in.
        WebView webView = new CustomWebView(getContext().getApplicationContext());
        // 设置无滚动条到边的效果
        webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        // -1 is MATCH_PARENT for both width and height, so the WebView fills the status layout.
        statusLayout.addView(webView,-1,-1);
        webController = new WebViewController(webView, this, this);
        return statusLayout;
    }

    @Override
    public void initViews(View fragmentView) {
        // init web controller, navigation
        if(webController != null) {
            webController.setupClients();
        }

        // listening back key
        fragmentView.setFocusableInTouchMode(true);
        // A key listener receives events only while its view has focus, so the root view is made
        // focusable and focused first.
        fragmentView.requestFocus();
        fragmentView.setOnKeyListener((v, keyCode, event) -> onBackKey(v, keyCode, event));
    }

    private boolean onBackKey(View v, int keyCode, KeyEvent event) { // webview can go back
        // Only the release of the back key is handled. Returning goBack's result consumes the key
        // when the page went back; otherwise the key passes on to the activity.
        if( (event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_BACK) ) {
            if(webController != null) {
                return webController.goBack();
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        if(webController != null){
            webController.destroy();
            webController = null;
        }
        super.onDestroy();
    }

    /**
     * Registers the "loading" and "error" pages, the ids that onPageStarted2 and onLoadError
     * select.
     */
    public void setupStatusViews(ViewContainer container, int background){
        container.addPage("loading", StatusPage.createWithIcon("loading", background,0,null) );
        container.addPage("error", StatusPage.createWithIcon("error", background,0,null) );
    }


}
