/*
 * Base for bridge handlers: inject runs script in a page, and handle answers one action with a
 * string. The build helpers encode that string as JSON with code, msg and optional data, and
 * JsBridge hands it to a page callback.
 */
package app.web.jsbridge;

import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsHandler {

    public abstract void inject(WebView webView, String url);

    public abstract String handle(WebView webView, String action, String param1, String param2);

    public String buildResponse(int code) {
        return buildResponseWithMsg(code, "");
    }

    public String buildResponseWithMsg(int code, String msg) {
        return buildResponseWithData(code, msg, null);
    }

    /**
     * Each put is guarded on its own, so a failure on one key still keeps the others. Data is left
     * out when null; for example, buildResponse(0) gives {"code":0,"msg":""}.
     */
    public String buildResponseWithData(int code, String msg, JSONObject data) {
        JSONObject res = new JSONObject();
        try {
            res.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            res.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (data != null) {
                res.put("data", data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res.toString();
    }
}
