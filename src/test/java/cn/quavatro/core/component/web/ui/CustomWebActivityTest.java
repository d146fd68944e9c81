/*
 * Opens hybrid pages in CustomWebActivity and FeedbackActivity and drives their WebView through
 * Robolectric's ShadowWebView, since no real page loads. The shadow exposes the WebViewClient and
 * the JavaScript interface, so the test calls page callbacks and bridge methods directly. It
 * checks that the bridge's openImage starts PhotosActivity with the chosen image and the split
 * list, that the reload and close links are intercepted, and that the feedback done button
 * switches to the post form.
 */
package cn.quavatro.core.component.web.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.fenlazo.R;
import com.fenlazo.TestServer;
import com.fenlazo.Ui;
import com.fenlazo.ui.feedback.FeedbackActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;

import app.web.jsbridge.JsBridge;
import cn.quavatro.core.component.photos.PhotosActivity;

/** A web page in CustomWebActivity, its in-page reload and close links, its JS bridge opening the gallery, and the feedback pages. */
@RunWith(RobolectricTestRunner.class)
public class CustomWebActivityTest {

    @Rule public TestServer server = new TestServer();

    @Test
    public void pageImageOpensTheGallery() {
        Application app = Ui.agreed();
        String page = "https://docs.example/hybrid/help.html";
        CustomWebActivity.start(app, page);
        // start only fires an intent, so the activity is built from the captured intent and gets
        // its extras as a real launch would.
        CustomWebActivity web = Ui.open(CustomWebActivity.class, Ui.started(null, CustomWebActivity.class));
        WebView view = web.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(view);
        assertEquals(page, shadow.getLastLoadedUrl());

        shadow.getWebViewClient().onPageFinished(view, page); // the page is in: the bridge injects its script
        ((JsBridge) shadow.getJavascriptInterface("native")).run("openImage", "https://cdn.example/b.png",
                "https://cdn.example/a.png,https://cdn.example/b.png");
        Intent gallery = Ui.started(null, PhotosActivity.class);
        assertEquals("https://cdn.example/b.png", gallery.getStringExtra("icon"));
        assertEquals(Arrays.asList("https://cdn.example/a.png", "https://cdn.example/b.png"), gallery.getStringArrayListExtra("icons"));
    }

    @Test
    public void inPageReloadAndCloseLinksAct() {
        Application app = Ui.agreed();
        CustomWebActivity.start(app, "https://docs.example/hybrid/help.html");
        CustomWebActivity web = Ui.open(CustomWebActivity.class, Ui.started(null, CustomWebActivity.class));
        WebView view = web.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(view);
        // The bare word reload is consumed, reloads the view once and leaves the activity open.
        assertEquals(true, shadow.getWebViewClient().shouldOverrideUrlLoading(view, "reload"));
        assertEquals(1, shadow.getReloadInvocations());
        assertEquals(false, web.isFinishing());
        // close is consumed too, and it finishes the activity.
        assertEquals(true, shadow.getWebViewClient().shouldOverrideUrlLoading(view, "close"));
        assertEquals(true, web.isFinishing());
    }

    @Test
    public void feedbackDoneOpensThePostForm() {
        FeedbackActivity.start(Ui.agreed(), false);
        FeedbackActivity feedback = Ui.open(FeedbackActivity.class, Ui.started(null, FeedbackActivity.class));
        ShadowWebView shadow = shadowOf((WebView) feedback.findViewById(R.id.webview));
        // The first load is not the post form. Only after the done click does the URL end with
        // /new-post and the button hide.
        assertEquals(false, shadow.getLastLoadedUrl().endsWith("/new-post"));
        // Twenty pumps let the feedback screen settle before the click.
        Ui.pump(20);
        feedback.findViewById(R.id.done).performClick();
        assertEquals(true, shadow.getLastLoadedUrl().endsWith("/new-post"));
        assertEquals(false, feedback.findViewById(R.id.done).isShown());
    }
}
