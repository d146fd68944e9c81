/*
 * Makes page images open in a native photo viewer. inject collects every img URL into a
 * comma-joined window.imgsStr and attaches a click handler to each image. The handler calls
 * window.native.run with the openImage action, the clicked URL and that list. handle splits the
 * list back into an ArrayList and starts PhotosActivity with it.
 */
package app.web.jsbridge.image;

import android.webkit.WebView;

import app.web.jsbridge.JsHandler;
import app.web.script.ScriptRunner;
import cn.quavatro.core.component.photos.PhotosActivity;

import java.util.ArrayList;

public class ImageJsHandler extends JsHandler {

    @Override
    public void inject(WebView webView, String url) {
        StringBuffer js = new StringBuffer();
        js.append("var imgs = window.document.getElementsByTagName('img');");
        js.append("var imgsStr = '';");
        js.append("for(var i=0;i<imgs.length;i++){");
        js.append("    var src = imgs[i].getAttribute('data-src');");
        // data-src is used only when it starts with "http"; otherwise the element's resolved src
        // is taken.
        js.append("    if(!src || 0 != src.indexOf('http')){");
        js.append("        src = imgs[i].src;");
        js.append("    }");
        js.append("    if(imgsStr.length > 0){");
        js.append("        imgsStr = imgsStr+','+src;");
        js.append("    }else{");
        js.append("        imgsStr = src;");
        js.append("    }");
        // The click handler recomputes its own URL and reads window.imgsStr at click time, so it
        // sees the list from the latest injection.
        js.append("    imgs[i].onclick=function(){");
        js.append("        var src = this.getAttribute('data-src');");
        js.append("        if(!src || 0 != src.indexOf('http')){");
        js.append("            src = this.src;");
        js.append("        }");
        js.append("        window.native.run('openImage', src, window.imgsStr);");
        js.append("    }");
        js.append("}");
        js.append("window.imgsStr = imgsStr;");
        ScriptRunner.execute(webView, js.toString());
    }

    @SuppressWarnings("WeakerAccess")
    @Override
    public String handle(WebView webView, String action, String p1, String p2) {
        // The action is lowercased again here, so direct callers match regardless of case.
        if ("openimage".equals(action.toLowerCase())) {
            String[] url = p2.split(",");
            ArrayList<String> imgs = new ArrayList<>();
            for (String item : url) {
                imgs.add(item);
            }
            PhotosActivity.start(webView.getContext(), p1, imgs);
            // Code 0 reply. Any other action returns null, which JsBridge passes to a callback as
            // an empty string.
            return buildResponse(0);
        }
        return null;
    }

}
