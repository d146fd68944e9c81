/*
 * Wraps one WebView and wires a chrome client and a page client that forward progress, titles,
 * page start and finish, load errors and URL overrides to a WebEventListener. It also routes the
 * page's file chooser through an ActivityStarter. Both clients hold the controller weakly and skip
 * the listener once the controller is collected or its listener is cleared. A file request parks
 * its callback in the shared fileCallback field until onActivityResult answers it for the matching
 * request code, or destroy answers it with null. setupClients must run after construction for any
 * event to flow, and save/restore keeps only the last URL.
 */
package app.web.chrome;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.web.CustomWebViewClient;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class WebViewController {

    public interface WebEventListener {

        void onLoadError(WebView webView, String pageUrl, int code, String hint);

        void onTitleReceived(WebView webView, String title);

        void onPageStarted2(WebView webView, String pageUrl);

        void onPageLoaded(WebView webView, String pageUrl);

        void onProgress(WebView webView, int progress);

        boolean shouldOverrideUrl(WebView webView, String pageUrl);
    }

    public interface ActivityStarter {

        void startActivityForResult(Intent intent, int requestCode);
    }

    /**
     * Request code for the single-file chooser started by chooseFileWithTypes; onActivityResult
     * answers it with one Uri, or null.
     */
    public static final int FILE_CHOOSER_REQUEST = 5173;

    /**
     * Request code for the chooser started by onShowFileChooser; the result is parsed into a Uri
     * array by FileChooserParams.
     */
    public static final int FILE_CHOOSER_REQUEST_LOLLIPOP = 5174;

    private WebView webView;

    /**
     * Last URL loaded or posted; it is also overwritten with the page URL when a load error is
     * reported, and saveState persists it.
     */
    private String url;

    /**
     * Raw type so it can hold either a single-Uri or a Uri-array callback. At most one is pending,
     * and it is answered with null before being replaced or on destroy.
     */
    private ValueCallback fileCallback;

    /**
     * Starts chooser intents; while it is null, every file request is refused.
     */
    private ActivityStarter chooser;

    private WebViewController.WebEventListener listener;

    public WebViewController(WebView webView, ActivityStarter chooser, WebViewController.WebEventListener listener) {
        this.webView = webView;
        this.listener = listener;
        this.chooser = chooser;
    }

    /**
     * Answers any pending file request with null so the page still gets a value, then destroys the
     * WebView. Later calls on this controller do nothing because the fields are null.
     */
    public void destroy() {
        chooser = null;
        if(fileCallback != null){
            fileCallback.onReceiveValue(null);
        }
        fileCallback = null;
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        this.listener = null;
    }

    public WebView getWebView() {
        return webView;
    }

    public void loadUrl(String url) {
        this.url = url;
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * Answers the pending callback for either chooser request code and then clears it; any other
     * request code leaves it pending. A cancelled or data-less single-file result delivers null.
     */
    public void onActivityResult(int code, int resultCode, Intent data) {
        if (fileCallback == null) {
            return;
        }
        Uri result = null;
        if (code == FILE_CHOOSER_REQUEST) {
            if (data != null && resultCode == Activity.RESULT_OK) {
                result = data.getData();
            }
            fileCallback.onReceiveValue(result);
            fileCallback = null;
        } else if (code == FILE_CHOOSER_REQUEST_LOLLIPOP) {
            // parseResult exists only from Lollipop on; below that the callback receives null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Uri[] uris = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
                fileCallback.onReceiveValue(uris);
            } else {
                fileCallback.onReceiveValue(null);
            }
            fileCallback = null;
        }
    }

    /**
     * Returns true when a history step was taken, so a back-press handler knows the press was
     * consumed.
     */
    public boolean goBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public void setupClients() {
        if (webView == null) {
            return;
        }
        // transparent background
        webView.setBackground(null);
        // Color 0 is fully transparent; the alpha step below also blanks any background drawable
        // still present.
        webView.setBackgroundColor(0);
        if (webView.getBackground() != null) {
            webView.getBackground().setAlpha(0);
        }
        // Both clients are created only here, so no listener callbacks arrive before this call.
        webView.setWebChromeClient(new ChromeClient(this));
        webView.setWebViewClient(new PageClient(this));
    }

    /**
     * A missing key sets url to null. A null map or a non-String value throws inside the try and
     * leaves url unchanged. Returns whether a non-empty URL is now held; nothing is loaded here.
     */
    public boolean restoreState(Bundle bundle, HashMap<String, Serializable> state) {
        try {
            url = (String) state.get("url");
        } catch (Exception e) {

        }
        return !TextUtils.isEmpty(url);
    }

    /**
     * Writes the URL only when it is non-empty and reports whether it did.
     */
    public boolean saveState(Bundle bundle, HashMap<String, Serializable> state) {
        boolean hasUrl = !TextUtils.isEmpty(url);
        if (hasUrl) {
            state.put("url", url);
        }
        return hasUrl;
    }

    /**
     * Like loadUrl, but sends post as the request body.
     */
    public void postUrl(String url, byte[] post) {
        this.url = url;
        if (webView != null) {
            webView.postUrl(url, post);
        }
    }

    public void reload() {
        if (webView != null) {
            webView.reload();
        }
    }

    /**
     * Holds the controller weakly so the client attached to the WebView does not keep the
     * controller alive.
     */
    public static class ChromeClient extends WebChromeClient {

        public final WeakReference<WebViewController> owner;

        public ChromeClient(WebViewController controller) {
            owner = new WeakReference<>(controller);
        }

        @Override
        public void onProgressChanged(WebView webView, int progress) {
            WebViewController controller = owner.get();
            if (controller == null || controller.listener == null) {
                return;
            }
            controller.listener.onProgress(webView, progress);
        }

        @Override
        public void onReceivedTitle(WebView webView, String title) {
            super.onReceivedTitle(webView, title);
            WebViewController controller = owner.get();
            if (controller == null || controller.listener == null) {
                return;
            }
            if (title == null) {
                return;
            }
            // A title containing 404, 500 or "error" in any case counts as a failed load. It is
            // reported with code -1, and the page URL is recorded as the controller URL. For
            // example, "Error - Not Found" goes to onLoadError and never to onTitleReceived.
            if (title.contains("404") || title.contains("500") || title.toLowerCase().contains("error")) {
                controller.listener.onLoadError(webView, controller.url = webView.getUrl(), -1, "页面加载失败!");
            } else {
                controller.listener.onTitleReceived(webView, title);
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            WebViewController controller = owner.get();
            if (controller == null || controller.chooser == null) {
                return false;
            }
            // A newer request replaces the old one, which is first answered with null so it still
            // receives a value.
            if (controller.fileCallback != null) {
                controller.fileCallback.onReceiveValue(null);
            }
            // Below Lollipop, or if building or starting the intent throws, no callback is kept
            // and false is returned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    // Stored before starting so the result can find it; it is cleared again if
                    // starting throws.
                    controller.fileCallback = filePathCallback;
                    controller.chooser.startActivityForResult(fileChooserParams.createIntent(), FILE_CHOOSER_REQUEST_LOLLIPOP);
                    return true;
                } catch (Exception e) {
                    controller.fileCallback = null;
                }
            }
            return false;
        }

        public void chooseFile(ValueCallback<Uri> valueCallback) {
            chooseFileOfType(valueCallback, "*/*");
        }

        public void chooseFileOfType(ValueCallback<Uri> valueCallback, String acceptType) {
            chooseFileWithTypes(valueCallback, acceptType, null);
        }

        /**
         * Starts the single-file chooser. With no controller or chooser, or if starting throws,
         * the callback is answered with null at once so the caller is not left waiting.
         */
        public void chooseFileWithTypes(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            WebViewController controller = owner.get();
            boolean started = false;
            if (controller != null && controller.chooser != null) {
                if (controller.fileCallback != null) {
                    controller.fileCallback.onReceiveValue(null);
                }
                try {
                    controller.fileCallback = valueCallback;
                    controller.chooser.startActivityForResult(buildFileIntent(), FILE_CHOOSER_REQUEST);
                    started = true;
                } catch (Exception e) {
                    controller.fileCallback = null;
                }
            }
            if (!started && valueCallback != null) {
                valueCallback.onReceiveValue(null);
            }
        }

        /**
         * Wraps an ACTION_GET_CONTENT request for openable items of any MIME type in a system
         * chooser.
         */
        private Intent buildFileIntent() {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            return Intent.createChooser(intent, "File Browser");
        }
    }

    /**
     * Records the URL of the page being loaded in pendingUrl, so that each started page reports
     * either a network error or a finish, not both.
     */
    public static class PageClient extends CustomWebViewClient {

        public final WeakReference<WebViewController> owner;

        /**
         * URL from the last onPageStarted. It is cleared when that page finishes or a matching
         * network error is reported; null means nothing is pending.
         */
        public String pendingUrl = null;

        public PageClient(WebViewController controller) {
            owner = new WeakReference<>(controller);
        }

        @Override
        public void onReceivedError(WebView webView, int code, String desc, String failingUrl) {
            super.onReceivedError(webView, code, desc, failingUrl);
            // Only host-lookup, connect and timeout errors are surfaced, and only for the page
            // currently loading. For example, a failed subresource URL differs from pendingUrl and
            // is ignored.
            if (code == ERROR_HOST_LOOKUP || code == ERROR_CONNECT || code == ERROR_TIMEOUT) {
                if (pendingUrl != null && pendingUrl.equals(failingUrl)) {
                    // Cleared before notifying so the onPageFinished that follows does not also
                    // report onPageLoaded.
                    pendingUrl = null;
                    WebViewController controller = owner.get();
                    if (controller == null || controller.listener == null) {
                        return;
                    }
                    controller.listener.onLoadError(webView, controller.url = failingUrl, -1, "网络连接超时!");
                }
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            WebViewController controller = owner.get();
            // The listener decides first; if it declines, the CustomWebViewClient default decides.
            if (controller != null && controller.listener != null && controller.listener.shouldOverrideUrl(webView, url)) {
                return true;
            }
            return super.shouldOverrideUrlLoading(webView, url);
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            super.onPageStarted(webView, url, bitmap);
            pendingUrl = url;
            WebViewController controller = owner.get();
            if (controller == null || controller.listener == null) {
                return;
            }
            controller.listener.onPageStarted2(webView, url);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            // Skipped when a network error already consumed pendingUrl, or when no start was seen.
            // A failed page therefore yields onLoadError but not onPageLoaded.
            if (pendingUrl != null) {
                pendingUrl = null;
                WebViewController controller = owner.get();
                if (controller == null || controller.listener == null) {
                    return;
                }
                controller.listener.onPageLoaded(webView, url);
            }
        }
    }
}
