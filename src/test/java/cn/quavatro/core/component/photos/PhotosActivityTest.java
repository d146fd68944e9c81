/*
 * Opens PhotosActivity on the second of two stub CDN images and saves the image it shows. The
 * click starts a DownloadService job, which the test builds and starts itself. It then waits for a
 * notification titled with the download_msg_image_finish string and for the download button to be
 * enabled again.
 */
package cn.quavatro.core.component.photos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.fenlazo.R;
import com.fenlazo.TestServer;
import com.fenlazo.Ui;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import cn.quavatro.core.module.download.DownloadService;

/** The photo gallery pages through the images and saves the shown one through DownloadService. */
@RunWith(RobolectricTestRunner.class)
public class PhotosActivityTest {

    @Rule public TestServer server = new TestServer();

    @Test
    public void galleryShowsAndSavesTheImage() {
        Application app = Ui.agreed();
        // The first argument is the image to show and the list is the full set, so the gallery
        // opens at position 2 of 2.
        PhotosActivity.start(app, "https://cdn.example/poster/t2/cover.png", new ArrayList<>(Arrays.asList(
                "https://cdn.example/poster/t1/cover.png", "https://cdn.example/poster/t2/cover.png")));
        PhotosActivity gallery = Ui.open(PhotosActivity.class, Ui.started(null, PhotosActivity.class));
        assertEquals("2 / 2", ((TextView) gallery.findViewById(R.id.num)).getText().toString());

        // The main loop is pumped twenty times before the click so the gallery's pending work can
        // run.
        Ui.pump(20);
        gallery.findViewById(R.id.download).performClick();
        Ui.pump(2);
        Intent job = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), job.getComponent().getClassName());
        // startCommand delivers the captured intent with no flags and start id 1.
        Robolectric.buildService(DownloadService.class, job).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        String done = app.getString(R.string.download_msg_image_finish);
        // The title is compared through String.valueOf because it is a CharSequence and may be
        // null.
        Ui.until(() -> shadowOf(notifications).getAllNotifications().stream()
                .anyMatch((Notification n) -> done.equals(String.valueOf(shadowOf(n).getContentTitle()))));
        Ui.until(() -> gallery.findViewById(R.id.download).isEnabled()); // the button comes back after saving
    }
}
