/*
 * Intercept check for URL loads; it returns false for every URL.
 */
package app.web.chrome;

import android.webkit.WebView;

public final class UrlFilter {

    // 是否拦截URL
    public static boolean shouldIntercept(WebViewController.WebEventListener listener, WebView webView, String url) {
        return false;
    }
}
