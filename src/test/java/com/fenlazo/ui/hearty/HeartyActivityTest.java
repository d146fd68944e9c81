/*
 * Drives the daily-card screen against the test server, which serves a "hearty" JSON object whose
 * "daily" array holds the current cards and whose other keys, dates as yyyyMMdd, hold the cards of
 * those days. Each test builds the activity, waits for the pager to fill, then taps buttons and
 * checks the next started activity or the fragments shown. Background work is let through by pump,
 * which sleeps in real time and then drains the paused main looper. A test that edits the server
 * data must do so before building the activity, since the cards are fetched when it starts.
 */
package com.fenlazo.ui.hearty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.fenlazo.App;
import com.fenlazo.R;
import com.fenlazo.ui.dialog.share.ShareBottomDialogFragment;
import com.fenlazo.ui.hearty.dialog.HeartyQuickConfigDialogFragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;

import app.cache.DialogManager;
import app.poster.db.PosterDatabase;
import com.fenlazo.TestServer;

import static org.robolectric.Shadows.shadowOf;

/** The daily cards: loaded from the server, saved, edited, shared, another date, and the quick settings on leaving. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class HeartyActivityTest {

    /**
     * The rule's server holds the JSON answers by name; a test may change them through
     * server.server before the screen loads them.
     */
    @Rule
    public TestServer server = new TestServer();

    @Before
    public void start() throws Exception {
        // Runs before each test so these shared holders start without state left by an earlier
        // test.
        PosterDatabase.release();
        DialogManager.release();
    }

    /**
     * Each round sleeps 100 ms so background threads can post their results, then runs everything
     * queued on the main looper; pump(40) therefore allows about 4 s.
     */
    private static void pump(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Looks only at the activity's own fragments, not at children of fragments, and reports
     * whether any is an instance of the type.
     */
    private static boolean shows(HeartyActivity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return true;
        }
        return false;
    }

    @Test
    public void cardsSaveEditShareAndLeave() throws Exception {
        HeartyActivity activity = Robolectric.buildActivity(HeartyActivity.class).setup().get();
        ViewPager2 pager = activity.findViewById(R.id.viewPager);
        // Waits up to 100 rounds, about 10 s, for the server's cards, stopping as soon as the
        // pager has one.
        for (int i = 0; i < 100 && pager.getAdapter().getItemCount() == 0; i++) pump(1);
        assertTrue(pager.getAdapter().getItemCount() > 0);
        ShadowActivity shadow = shadowOf(activity);

        // The download button leads, after the export work, to the shared fragment container
        // screen.
        activity.findViewById(R.id.id_btn_download).performClick();
        pump(40);
        Intent export = shadow.getNextStartedActivity();
        assertEquals("com.fenlazo.ui.common.FragmentContainerActivity", export.getComponent().getClassName());

        pump(4);
        activity.findViewById(R.id.id_btn_edit).performClick();
        assertEquals("com.fenlazo.ui.drawing.DrawingEditerActivity", shadow.getNextStartedActivity().getComponent().getClassName());

        pump(4);
        activity.findViewById(R.id.id_btn_share).performClick();
        pump(40);
        assertTrue(shows(activity, ShareBottomDialogFragment.class));

        // Leaving the screen shows the quick settings dialog, which is looked up among the
        // fragments after finish.
        activity.finish();
        pump(2);
        assertTrue(shows(activity, HeartyQuickConfigDialogFragment.class));
    }

    // any of the switcher's views: under Robolectric its current view is not the one last set
    private static boolean shows(TextSwitcher title, String text) {
        for (int i = 0; i < title.getChildCount(); i++) {
            if (text.contentEquals(((TextView) title.getChildAt(i)).getText())) return true;
        }
        return false;
    }

    @Test
    public void otherDateFromThePicker() throws Exception {
        // Adds the cards of 1 January 2025 as a copy of the first daily card with its own tid and
        // title, under the yyyyMMdd key the screen asks for.
        JsonObject hearty = server.server.get("hearty").getAsJsonObject();
        JsonObject card = hearty.getAsJsonArray("daily").get(0).getAsJsonObject().deepCopy();
        card.addProperty("tid", 3);
        card.addProperty("title", "Concert night");
        JsonArray cards = new JsonArray();
        cards.add(card);
        hearty.add("20250101", cards);
        HeartyActivity activity = Robolectric.buildActivity(HeartyActivity.class).setup().get();
        ViewPager2 pager = activity.findViewById(R.id.viewPager);
        for (int i = 0; i < 100 && pager.getAdapter().getItemCount() == 0; i++) pump(1);
        TextSwitcher title = activity.findViewById(R.id.id_switcher_title);
        pump(4);
        // "Good morning" is the title of the first daily card in the server data.
        assertTrue(shows(title, "Good morning"));

        pump(4);
        activity.findViewById(R.id.id_date_picker).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("date", picker.getStringExtra("type"));
        // The picker answers in seconds: local midnight of that day plus 12 × 3600 = 43200 s,
        // which is noon and keeps the value inside that day if it is shifted by a few hours.
        long day = new SimpleDateFormat("yyyyMMdd").parse("20250101").getTime() / 1000 + 12 * 3600;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("data", day));
        // The new title appears only after the cards of that date are loaded, so this polls for up
        // to 100 rounds.
        for (int i = 0; i < 100 && !shows(title, "Concert night"); i++) pump(1);
        assertTrue(shows(title, "Concert night"));
    }
}
