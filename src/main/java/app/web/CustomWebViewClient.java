/*
 * WebViewClient driven by a WebConfig. After a page loads it runs per-URL injected scripts and the
 * JS bridge, and it answers intercepted resource requests with configured content. Any SSL error
 * cancels the load. Navigation is checked in order: exit, close and reload commands, then non-http
 * schemes, the app router and configured jump rules, and finally default loading.
 */
package app.web;

import android.app.Activity;
import android.content.Context;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.quavatro.core.bean.web.InjectJsBean;
import cn.quavatro.core.bean.web.InterceptUrlBean;
import cn.quavatro.core.bean.web.WebConfig;

import app.router.UrlRouter;
import app.file.AppUtils;
import app.config.AppConfigs;
import app.web.jsbridge.JsHandler;
import app.web.script.ScriptRunner;

import java.io.ByteArrayInputStream;

public class CustomWebViewClient extends WebViewClient {

    private WebConfig config;

    /**
     * Falls back to an empty WebConfig, so config is never null in the callbacks.
     */
    public CustomWebViewClient() {
        this.config = AppConfigs.getWebConfig();
        if (this.config == null) {
            this.config = new WebConfig();
        }
    }

    public CustomWebViewClient(WebConfig config) {
        this.config = config==null? new WebConfig() : config;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // A matching, valid rule for this URL has its script run after each finished load.
        InjectJsBean inject = this.config.checkUrlInject(url);
        if (inject!=null && inject.isValid()) {
            ScriptRunner.execute(view, inject.getJs());
        }
        // The bridge is injected only when JavaScript is on and the view is the app's own WebView
        // subclass, which supplies the command handler.
        if (view.getSettings().getJavaScriptEnabled() && view instanceof cn.quavatro.core.component.web.WebView) {
            JsHandler handler = ((cn.quavatro.core.component.web.WebView) view).getCmdHandler();
            if (handler!=null) {
                handler.inject(view, url);
            }
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Aborts the load for every certificate error instead of proceeding.
        handler.cancel();
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        InterceptUrlBean interceptUrl = this.config.checkUrlResIntercept(url);
        if (interceptUrl!=null && interceptUrl.isValid()) {
            String type = TextUtils.isEmpty(interceptUrl.getType()) ? "application/javascript" : interceptUrl.getType();
            String content = TextUtils.isEmpty(interceptUrl.getContent()) ? "" : interceptUrl.getContent();
            return new WebResourceResponse(type, "UTF-8", new ByteArrayInputStream(content.getBytes()));
        }
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The in-page exit, close and reload links act first.
        if (url.startsWith("exit") || url.startsWith("close")) {
            // The WebView runs on the application context; its screen is its parent's context.
            Context screen = view.getParent() instanceof View ? ((View) view.getParent()).getContext() : view.getContext();
            if (screen instanceof Activity) {
                ((Activity)screen).finish();
            }
            return true;
        } else if (url.startsWith("reload")) {
            view.reload();
            return true;
        }
        // Anything else not starting with http is consumed: supported schemes go out to other apps,
        // failures and unsupported ones are dropped.
        if (!url.startsWith("http") && !url.startsWith("https")) {
            if (config.checkSupportScheme(url)) {
                try{
                    // Exceptions from opening the other app are swallowed; the URL is still
                    // consumed.
                    AppUtils.open(view.getContext(), url);
                }catch (Exception ignore){
                }
            }
            return true;
        }
        // The router gets first claim on http URLs before the intercept rules.
        if(UrlRouter.getInstance().handleInternal(view.getContext(), view.getContext(), url, false)) {
            return true;
        } else{
            InterceptUrlBean jumpUrl = config.checkUrlIntercept(url);
            if (jumpUrl!=null && jumpUrl.isValid()) {
                // Only content starting with http is loaded in its place; otherwise the navigation
                // is simply blocked.
                if (!TextUtils.isEmpty(jumpUrl.getContent()) && jumpUrl.getContent().startsWith("http")) {
                    view.loadUrl(jumpUrl.getContent());
                }
                return  true;
            }else{
                // No router or jump match, so the WebView follows its default behaviour.
                return super.shouldOverrideUrlLoading(view, url);
            }

        }
    }
}
