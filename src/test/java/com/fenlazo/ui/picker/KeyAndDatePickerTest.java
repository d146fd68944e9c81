/*
 * Checks two pickers through their result intents. The key picker is started from a fragment of a
 * bare host, and tapping a key must finish it with the key, wrapped in marks, as "data". The date
 * picker takes a preselected date in seconds and returns the chosen day at 08:00 in seconds, or
 * cancels when the preselected day is picked again. pick taps an item and reads the result.
 */
package com.fenlazo.ui.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlazo.App;
import com.fenlazo.R;
import com.fenlazo.Ui;
import com.fenlazo.ui.picker.radio.DatePickerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

import app.calendar.model.DaySelectItem;

/** The date-format key picker of the text dialog and the date picker of the daily cards. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class KeyAndDatePickerTest {

    /**
     * Sleeps 600 ms of real time, taps the item at the position in the given list, and requires
     * the picker to finish with RESULT_OK before returning its result intent.
     */
    private static Intent pick(Activity picker, int list, int position) throws Exception {
        RecyclerView recycler = picker.findViewById(list);
        Thread.sleep(600);
        Ui.tap(picker, recycler.getLayoutManager().findViewByPosition(position));
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        return shadowOf(picker).getResultIntent();
    }

    @Test
    public void keyPickedForTextAndDayPickedForCards() throws Exception {
        // launchFromFragment needs a fragment attached to an activity, so an empty one is added
        // under the tag "text"; the host's started intent then opens the picker.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment dialog = new Fragment();
        host.getSupportFragmentManager().beginTransaction().add(dialog, "text").commitNow();
        ContentConvertPickerActivity.launchFromFragment(dialog, 101);
        ContentConvertPickerActivity keys = Ui.open(ContentConvertPickerActivity.class, Ui.started(host, ContentConvertPickerActivity.class));
        // The key list holds 28 entries.
        assertEquals(28, ((RecyclerView) keys.findViewById(R.id.recycler)).getAdapter().getItemCount());
        // the third key is the lunar year, returned wrapped in its placeholder marks
        assertEquals("_&%CY%&_", pick(keys, R.id.recycler, 2).getStringExtra("data"));

        // the card's date, the 15th of last month, is preselected; the first day listed is that month's last
        Calendar day = Calendar.getInstance();
        day.add(Calendar.MONTH, -1);
        day.set(Calendar.DAY_OF_MONTH, 15);
        // The preselected date is passed as a string of seconds; a request code of 1001.
        RadioPickerActivity.launch(host, host.getWindow().getDecorView(), "date", String.valueOf(day.getTimeInMillis() / 1000), 1001);
        RadioPickerActivity dates = Ui.open(RadioPickerActivity.class, Ui.started(host, RadioPickerActivity.class));
        // The expected result is that month's last day at 08:00:00, in seconds; if last month is
        // April, it is 30 April 08:00.
        day.set(Calendar.DAY_OF_MONTH, day.getActualMaximum(Calendar.DAY_OF_MONTH));
        day.set(Calendar.HOUR_OF_DAY, 8);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        assertEquals(day.getTimeInMillis() / 1000, pick(dates, R.id.right, 0).getLongExtra("data", 0));
    }

    @Test
    public void preselectedDayPickedAgainChangesNothing() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // today is preselected and listed first
        RadioPickerActivity.launch(host, null, "date", String.valueOf(System.currentTimeMillis() / 1000), 1001);
        // The day list of the date picker has the id right.
        RadioPickerActivity dates = Ui.open(RadioPickerActivity.class, Ui.started(host, RadioPickerActivity.class));
        RecyclerView days = dates.findViewById(R.id.right);
        Thread.sleep(600);
        Ui.tap(dates, days.getLayoutManager().findViewByPosition(0));
        assertTrue(dates.isFinishing());
        // Picking the day that was already set finishes with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(dates).getResultCode());

        // 25 January is another day than a preselected 5 December, though their digits join alike
        Calendar day = Calendar.getInstance();
        // 5 December of this year at 08:00:00.
        day.set(day.get(Calendar.YEAR), Calendar.DECEMBER, 5, 8, 0, 0);
        RadioPickerActivity.launch(host, null, "date", String.valueOf(day.getTimeInMillis() / 1000), 1001);
        dates = Ui.open(RadioPickerActivity.class, Ui.started(host, RadioPickerActivity.class));
        // The day item is chosen directly; its month is 1-based, so 1 is January.
        Ui.fragment(dates, DatePickerFragment.class).onSideSelected(false, new DaySelectItem(day.get(Calendar.YEAR), 1, 25));
        assertEquals(Activity.RESULT_OK, shadowOf(dates).getResultCode());
        day.set(Calendar.MONTH, Calendar.JANUARY);
        day.set(Calendar.DAY_OF_MONTH, 25);
        // The result is 25 January of the same year at 08:00:00, in seconds.
        assertEquals(day.getTimeInMillis() / 1000, shadowOf(dates).getResultIntent().getLongExtra("data", 0));
    }
}
