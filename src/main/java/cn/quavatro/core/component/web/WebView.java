/*
 * A WebView that configures itself on construction and adds a session header for the app's own
 * pages. Every constructor calls init, which applies the settings, registers a JsBridge under the
 * script name "native" and installs a DownloadHandler. getCmdHandler and setCmdHandler reach the
 * bridge's handler. destroy detaches the view and shuts it down.
 */
package cn.quavatro.core.component.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import cn.quavatro.core.BaseApplication;
import cn.quavatro.core.bean.user.UserToken;

import app.web.download.DownloadHandler;
import app.web.jsbridge.JsBridge;
import app.web.jsbridge.JsHandler;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("SetJavaScriptEnabled")
public class WebView extends android.webkit.WebView {

    /**
     * The field is set in init and cleared in destroy, and both handler accessors check it for
     * null.
     */
    private JsBridge jsBridge;

    /**
     * <p>Constructor for WebView.</p>
     *
     * @param context a {@link Context} object.
     */
    public WebView(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * <p>Constructor for WebView.</p>
     *
     * @param context a {@link Context} object.
     * @param attrs   a {@link AttributeSet} object.
     */
    public WebView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * <p>Constructor for WebView.</p>
     *
     * @param context  a {@link Context} object.
     * @param attrs    a {@link AttributeSet} object.
     * @param defStyle a int.
     */
    public WebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * <p>Constructor for WebView.</p>
     *
     * @param context     a {@link Context} object.
     * @param attrs       a {@link AttributeSet} object.
     * @param defStyle    a int.
     * @param defStyleRes a int.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public WebView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context, attrs);
    }

    /**
     * Runs from each constructor right after super; attrs is null when the one-argument
     * constructor is used and is not read here.
     */
    public void init(Context context, AttributeSet attrs) {
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);

        WebSettings webSetting = getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDomStorageEnabled(true);
        // 自适应手机的分辨率
        webSetting.setUseWideViewPort(true);
        // A wide viewport together with overview mode lays the page out at its declared width and
        // zooms out to fit the screen.
        webSetting.setLoadWithOverviewMode(true);
        // 隐藏缩放工具
        webSetting.setSupportZoom(false);
        webSetting.setBuiltInZoomControls(false);
        webSetting.setDomStorageEnabled(true);

        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        // Content debugging is a static switch that affects every WebView in the process. It is
        // enabled only when the application's shouldInit() is true and the API level is at least
        // 19, where the method exists.
        if (BaseApplication.getInstance().shouldInit() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //添加支持debug模式
            android.webkit.WebView.setWebContentsDebuggingEnabled(true);
        }

        // 如果访问的页面中要与Https混合的HTTP资源需要设置开启
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // In compatibility mode an HTTPS page may load some HTTP subresources, such as images,
            // while riskier ones stay blocked.
            getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        jsBridge = new JsBridge(this);
        this.addJavascriptInterface(jsBridge, "native");

        // 添加默认的下载事件处理
        setDownloadListener(new DownloadHandler());
    }

    @Override
    public void destroy() {
        if(jsBridge != null) {
            jsBridge = null;
        }
        // The view is removed from its parent before teardown; the cast expects that parent to be
        // a ViewGroup.
        ViewParent parent = getParent();
        if(parent != null) {
            ((ViewGroup)parent).removeView(this);
        }
        try {
            setWebViewClient(null);
            setWebChromeClient(null);
            setDownloadListener(null);
        }catch (Exception error){}
        try {
            clearView();
            clearHistory();
            removeAllViews();
            stopLoading();
            getSettings().setJavaScriptEnabled(false);
            super.destroy();
        }catch (Exception error){}
    }

    public JsHandler getCmdHandler(){
        // Returns null once destroy has cleared the bridge.
        return jsBridge == null ? null : jsBridge.getHandler();
    }

    @Override
    public void loadUrl(String url) {
        //  添加当前登陆会话ID
        if(BaseApplication.getInstance().isOwnDomainUrl(url)){
            // For URLs the application counts as its own domain, the current session token is sent
            // as the "sesid" header, but only when a token exists and is valid. An own URL without
            // a valid token is loaded with an empty header map. Every other URL uses the plain
            // loadUrl.
            Map<String, String> headers = new HashMap<>();
            UserToken token = BaseApplication.getInstance().getLifecycleHelper().getUserToken();
            if(token != null && token.isValid()){
                headers.put("sesid", token.getToken());
            }
            super.loadUrl(url, headers);
        }else{
            super.loadUrl(url);
        }
    }

    public void setCmdHandler(JsHandler cmdHandler){
        if(jsBridge != null){
            jsBridge.setHandler(cmdHandler);
        }
    }

 }
