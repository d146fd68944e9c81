/*
 * Opens the settings screens through real navigation and clicks, then checks the values shown and
 * the preferences that switches write. Each screen is a CommonActivity found through Ui.started,
 * and Ui.pump and Ui.until let asynchronous loads settle before views are read.
 */
package com.fenlazo.ui.setting.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.fenlazo.R;
import com.fenlazo.TestServer;
import com.fenlazo.Ui;
import com.fenlazo.ui.common.CommonActivity;
import com.fenlazo.ui.main.MainViewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.cache3.CacheSettings;
import app.config3.AppConfigPrefs;
import setting.nav.SettingNavigator;

/** The system settings (from the user page) with cache size and version, the push switches, about's web pages, drawing settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingPageFragmentTest {

    @Rule public TestServer server = new TestServer();

    /**
     * Runs the given navigation call, then builds the CommonActivity whose start it recorded.
     */
    private CommonActivity open(Runnable opener) {
        opener.run();
        return Ui.open(CommonActivity.class, Ui.started(null, CommonActivity.class));
    }

    @Test
    public void systemPushAndAbout() {
        Application app = Ui.agreed();
        MainViewActivity main = Ui.open(MainViewActivity.class, new Intent(Intent.ACTION_MAIN).putExtra("tag", "user"));
        main.findViewById(R.id.setting).performClick();
        CommonActivity settings = Ui.open(CommonActivity.class, Ui.started(main, CommonActivity.class));
        TextView size = settings.findViewById(R.id.id_clear_size);
        // The cache size is computed asynchronously, so the test waits until the text is set.
        Ui.until(() -> size.getText().length() > 0);
        assertEquals("V 1.0", ((TextView) settings.findViewById(R.id.id_clear_ver)).getText().toString());

        Ui.pump(20);
        settings.findViewById(R.id.id_push).performClick();
        Ui.pump(4);
        assertNotNull(Ui.fragment(settings, PushPageFragment.class));
        settings.findViewById(R.id.switch_button_xinyu).performClick();
        Ui.pump(2);
        // The default of true in the read means the switch click must have stored push_xinyu as
        // false.
        assertFalse(AppConfigPrefs.getInstance().getBoolean("push_xinyu", true));

        CommonActivity about = open(() -> SettingNavigator.openAbout(app, null));
        Ui.pump(20);
        about.findViewById(R.id.id_privacy).performClick();
        Ui.pump(4);
        assertNotNull(Ui.fragment(about, CommonWebFragment.class));
    }

    @Test
    public void drawingSettingIsStored() {
        Application app = Ui.agreed();
        CommonActivity drawing = open(() -> SettingNavigator.openDrawingConfig(app, null));
        // Reads the current value first, so the test passes whichever way the setting starts, as
        // long as the click flips it.
        boolean png = AppConfigPrefs.getInstance().getBoolean("drawing_export_png", false);
        drawing.findViewById(R.id.switch_button_export_format).performClick();
        Ui.pump(2);
        assertTrue(png != AppConfigPrefs.getInstance().getBoolean("drawing_export_png", false));
    }

    @Test
    public void cacheSizeKeepsItsFraction() {
        TextView size = new TextView(Ui.agreed());
        // 1536 bytes is 1.5 KB, and 1536 × 1024 is 1.5 MB; the text keeps the one decimal place.
        new CacheSettings.CacheSizeView(size).onRefNext(size, 1536L);
        assertEquals("1.5KB", size.getText().toString());
        new CacheSettings.CacheSizeView(size).onRefNext(size, 1536L * 1024);
        assertEquals("1.5MB", size.getText().toString());
    }
}
