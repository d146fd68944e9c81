/*
 * Starts ViewActivity with a VIEW intent for each link and checks which activity it started next.
 * It also checks what that intent carries and that ViewActivity finished after forwarding.
 */
package com.fenlazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.fenlazo.module.bean.PosterSource;
import com.fenlazo.ui.drawing.DrawingEditerActivity;
import com.fenlazo.ui.feedback.FeedbackActivity;
import com.fenlazo.ui.splash.SplashActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A deep link delivered to ViewActivity opens its screen; a link nothing handles starts the app. */
@RunWith(RobolectricTestRunner.class)
public class ViewActivityTest {

    @Rule public TestServer server = new TestServer();

    private ViewActivity view(String url) {
        // The link travels as the intent data; two pump rounds let the routing run.
        ViewActivity a = Robolectric.buildActivity(ViewActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup().get();
        Ui.pump(2);
        return a;
    }

    @Test
    public void posterLinkOpensTheEditor() {
        Ui.agreed();
        ViewActivity a = view("zaoanxinyu://view/poster/12");
        Intent editor = Ui.started(a, DrawingEditerActivity.class);
        // The number in the poster path becomes the source id, 12 here, and the editor is opened
        // in the export scene.
        assertEquals(12, ((PosterSource) editor.getSerializableExtra("source")).getId());
        assertEquals("export", editor.getStringExtra("scene"));
        assertTrue(a.isFinishing());
        Ui.started(view("zaoanxinyu://view/feedback.html"), FeedbackActivity.class);
    }

    @Test
    public void unknownLinkStartsTheApp() {
        Ui.agreed();
        ViewActivity a = view("zaoanxinyu://view/nothing/here");
        Ui.started(a, SplashActivity.class);
        // ViewActivity finishes in the routed case and in the fallback case alike.
        assertTrue(a.isFinishing());
    }
}
