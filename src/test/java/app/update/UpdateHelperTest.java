/*
 * Starts MainViewActivity with the TestServer serving a chosen update record, then waits for the
 * update dialog. One test accepts the update, runs the DownloadService job that the click starts,
 * and expects an install intent for an APK. The other skips an optional version and checks that
 * only a forced one is offered again. The flag in the record decides which case applies.
 */
package app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.fenlazo.R;
import com.fenlazo.TestServer;
import com.fenlazo.Ui;
import com.fenlazo.ui.main.MainViewActivity;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.quavatro.core.component.update.dialog.UpdateDialogFragment;
import cn.quavatro.core.module.download.DownloadService;

/** The update check at the main screen's start, the update dialog, the APK download and the install intent. */
@RunWith(RobolectricTestRunner.class)
public class UpdateHelperTest {

    @Rule public TestServer server = new TestServer();

    private UpdateDialogFragment start(int flag) {
        // The record is version 2, named 2.0, with the given flag. Its url points at a file on the
        // stub CDN, which is what gets downloaded.
        server.server.put("update", JsonParser.parseString("{\"ver\": 2, \"verName\": \"2.0\", \"flag\": " + flag
                + ", \"desc\": \"New\", \"url\": \"https://cdn.example/poster/t1/cover.png\"}"));
        MainViewActivity main = Ui.open(MainViewActivity.class, new Intent(Intent.ACTION_MAIN));
        // The check runs asynchronously, so the main loop is pumped up to 40 times until the
        // dialog fragment appears. The method returns null if it never appears.
        for (int i = 0; i < 40 && Ui.fragment(main, UpdateDialogFragment.class) == null; i++) Ui.pump(1);
        return Ui.fragment(main, UpdateDialogFragment.class);
    }

    @Test
    public void updateDownloadsAndInstalls() {
        Application app = Ui.agreed();
        UpdateDialogFragment dialog = start(2);
        // The title text is built from verName 2.0.
        assertEquals("是否升级到2.0版本？", ((TextView) dialog.getDialog().findViewById(R.id.title)).getText().toString());
        dialog.getDialog().findViewById(R.id.button).performClick();
        Ui.pump(2);
        Intent job = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), job.getComponent().getClassName());
        // Robolectric does not run started services by itself, so the test builds DownloadService
        // with the captured intent and delivers one start command.
        Robolectric.buildService(DownloadService.class, job).create().startCommand(0, 1);
        Ui.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // After the install intent, the dialog must go away.
        Ui.until(() -> dialog.getDialog() == null);
    }

    @Test
    public void skippedOptionalVersionIsNotShownAgain() {
        Ui.agreed();
        // The ignore button is clicked on version 2 with flag 1.
        start(1).getDialog().findViewById(R.id.ignore).performClick();
        Ui.pump(2);
        // The skip is remembered across a new MainViewActivity, so the same version with the same
        // flag opens no dialog.
        assertNull(start(1));
        assertNotNull(start(3)); // a forced update still shows
    }
}
