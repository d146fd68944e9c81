/*
 * Extends the persistent cookie jar so that every successful store write also copies the host's
 * cookies into the Android WebView CookieManager on a background task. Pages in a WebView can then
 * see cookies set by OkHttp responses. Reads are unchanged; only writes trigger the sync.
 */
package app.net.cookie;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import androidx.annotation.NonNull;

import app.cache.TaskExecutor;
import app.core.AppContext;
import app.cache.api.Cache;

import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * OKhttp3 持久化 cookie 方案
 * 通过开启 Webview cookie同步，将后台的cookie持久存储到webview同步，
 * 以便让webview共享okhttp3的cookie到web端。
 */
public class WebViewCookieJar extends PersistentCookieJar {

    public WebViewCookieJar(Cache store, RegexFilter filter) {
        super(store, filter);
    }

    /**
     * 同步Cookie到webview
     */
    private void syncCookies(HttpUrl url, Map<String, Cookie> cookies) {
        if (url == null || TextUtils.isEmpty(url.host()) ||
                cookies == null) {
            return;
        }
        setWebViewCookies(url, cookies);
    }

    @Override
    public boolean saveToStore(HttpUrl url, Map<String, Cookie> cookies) {
        boolean result = super.saveToStore(url, cookies);
        if (result) {
            // This runs only after a write succeeded; the same map object is handed over, so the
            // task may reflect changes made to it before it runs.
            TaskExecutor.getInstance().runInBackground(() -> this.syncCookies(url, cookies));
        }
        return result;
    }


    /**
     * 设置页面的Cookie
     */
    public void setWebViewCookies(@NonNull HttpUrl url, @NonNull Map<String, Cookie> cookies) {
        // Below API 21, CookieSyncManager must exist before CookieManager is used, and its sync
        // pushes the cookies to storage; newer versions persist without it.
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.createInstance(AppContext.getContext());
        }
        CookieManager manager = CookieManager.getInstance();
        manager.setAcceptCookie(true);
        for (Cookie cookie : cookies.values()) {
            if (cookie == null) {
                continue;
            }
            // Each cookie is set under the full request URL with its Set-Cookie text, so domain,
            // path and expiry carry over to the WebView.
            manager.setCookie(url.toString(), cookie.toString());
        }
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.getInstance().sync();
        }
    }
}
