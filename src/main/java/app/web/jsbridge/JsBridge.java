/*
 * Exposes run to page JavaScript through @JavascriptInterface. It lowercases the action, passes it
 * to the current JsHandler, and, when a callback path is given, evaluates script that resolves
 * that dotted path from window and calls it with the handler's string result. run reads the
 * handler field directly, so it does nothing until setHandler or getHandler has supplied one.
 */
package app.web.jsbridge;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import app.web.jsbridge.image.ImageJsHandler;
import app.web.script.ScriptRunner;

public class JsBridge {

    private WebView webView;
    private JsHandler handler;

    public JsBridge(WebView webView) {
        this.webView = webView;
    }

    /**
     * Creates the image handler on the first call only.
     */
    public JsHandler getHandler() {
        if (handler == null) {
            handler = new ImageJsHandler();
        }
        return handler;
    }

    public void setHandler(JsHandler handler) {
        this.handler = handler;
    }

    /**
     * Form for pages that need no reply.
     */
    @JavascriptInterface
    public void run(String action, String p1, String p2) {
        run(action, p1, p2, null);
    }

    @JavascriptInterface
    public void run(String action, String p1, String p2, String callback) {
        if (handler != null) {
            if (action != null) {
                action = action.toLowerCase();
            }
            String res = handler.handle(webView, action, p1, p2);
            if (!TextUtils.isEmpty(callback)) {
                StringBuffer js = new StringBuffer();
                js.append("(function(){");
                // quote turns the callback name into a JS string literal, so it is split as data
                // rather than run as code. For example, "app.cb" walks window.app and then .cb,
                // keeping window.app as this for the call.
                js.append("var path = " + JSONObject.quote(callback) + ".split('.');");
                js.append("var ctx = null;");
                js.append("var fn = window;");
                js.append("for(var i=0;i<path.length;i++){");
                js.append("ctx = fn;");
                // A missing link leaves fn undefined instead of throwing, so an unknown path
                // simply skips the call.
                js.append("fn = (fn == null) ? undefined : fn[path[i]];");
                js.append("}");
                js.append("var isFunction = typeof(fn)=='function';");
                js.append("if(isFunction){");
                // A null result is sent as an empty string.
                js.append("fn.call(ctx, " + JSONObject.quote(res == null ? "" : res) + ");");
                js.append("}");
                js.append("})();");
                ScriptRunner.execute(webView, js.toString());
            }
        }
    }

}
