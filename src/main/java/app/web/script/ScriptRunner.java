package app.web.script;

import android.webkit.WebView;

/**
 * Runs JavaScript in a WebView on its UI thread.
 */
public class ScriptRunner {

    public static void execute(WebView webView, String js) {
        webView.post(() -> webView.evaluateJavascript(js, null));
    }
}
