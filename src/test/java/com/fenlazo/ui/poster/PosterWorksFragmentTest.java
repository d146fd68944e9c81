/*
 * Drives the works screen in Robolectric against the test server rule. Each test seeds
 * PosterDatabase directly, opens PosterWorksFragment inside FragmentContainerActivity with "works"
 * or "recycle" arguments, and then uses pump so queued main-looper work runs before the list
 * presenter's adapter is read. Assertions count only PosterBean rows through posters, so any other
 * row types in the adapter do not change the numbers. The database instance is released before
 * each test, so each test starts from its own getInstance call.
 */
package com.fenlazo.ui.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlazo.App;
import com.fenlazo.R;
import com.fenlazo.module.bean.PosterBean;
import com.fenlazo.ui.common.FragmentContainerActivity;
import com.fenlazo.ui.common.select.SelectViewFragment;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileReader;

import app.list.PosterListController;
import app.poster.db.PosterDatabase;
import poster.menu.PosterMenuListener;
import com.fenlazo.TestServer;

import static org.robolectric.Shadows.shadowOf;

/** My works: the list, its item menu's copy, export, publish and recycle; the recycle bin's recover. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class PosterWorksFragmentTest {

    /**
     * Serves the stub data the screen fetches; the tests read and edit its server map, such as the
     * "templates" array.
     */
    @Rule
    public TestServer server = new TestServer();

    @Before
    public void start() throws Exception {
        // Drops the shared database instance so this test's getInstance does not reuse the
        // previous test's one.
        PosterDatabase.release();
    }

    /**
     * Each round sleeps 100 ms and then runs everything queued on the main looper, which gives
     * background work time to post its results; pump(20) waits about two seconds.
     */
    private static void pump(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Counts only adapter rows that are PosterBean and skips any other row type; an empty adapter
     * gives 0.
     */
    private static int posters(PosterListController list) {
        int count = 0;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof PosterBean) count++;
        }
        return count;
    }

    @Test
    public void listMenuActions() throws Exception {
        // Uses the data object of the second entry in the stub templates file as the saved work's
        // JSON, so publishing sends a real template body.
        String template = JsonParser.parseReader(new FileReader("stubs/server/data/templates.json"))
                .getAsJsonArray().get(1).getAsJsonObject().get("data").toString();
        // Seeds one work titled work-1 before the screen opens, so the first load finds exactly
        // one poster.
        PosterDatabase.getInstance().saveWork(0, 0, 2, 1F, null, template, "work-1", true);
        Intent intent = FragmentContainerActivity.createIntent(RuntimeEnvironment.getApplication(),
                PosterWorksFragment.class, SelectViewFragment.createArguments("works", true));
        FragmentContainerActivity activity = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
        pump(20);
        PosterListController list = null;
        // Picks the fragment by type because the manager may hold others; if none matches, list
        // stays null and the assertion below throws.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PosterWorksFragment) list = (PosterListController) ((PosterWorksFragment) fragment).getPresenter();
        }
        assertEquals(1, posters(list));
        // Skips leading non-poster rows to reach the first PosterBean; the scan relies on one
        // existing, which the assertion above checks.
        int position = 0;
        while (!(list.getAdapter().getItem(position) instanceof PosterBean)) position++;

        // Copy adds the second poster at once, without a pump.
        new PosterMenuListener(list, position).onItemClick(list.getContentView(), false, "copy");
        assertEquals(2, posters(list));

        // Export starts another FragmentContainerActivity; the long pump gives the export work
        // time to finish first.
        new PosterMenuListener(list, position).onItemClick(list.getContentView(), false, "export");
        pump(60);
        assertEquals("com.fenlazo.ui.common.FragmentContainerActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Publishing adds the work to the server's templates, for five entries in all.
        new PosterMenuListener(list, position).onItemClick(list.getContentView(), false, "publish_template_storage");
        pump(100);
        assertEquals(5, server.server.get("templates").getAsJsonArray().size());
        // the same work again is refused
        new PosterMenuListener(list, position).onItemClick(list.getContentView(), false, "publish_template_storage");
        pump(30);
        assertEquals(5, server.server.get("templates").getAsJsonArray().size());

        // Recycling removes one poster from the list and puts it in the recycle bin, where
        // listRecycled finds exactly one row.
        new PosterMenuListener(list, position).onItemClick(list.getContentView(), false, "recycle");
        assertEquals(1, posters(list));
        assertEquals(1, PosterDatabase.getInstance().listRecycled(0, null, 20, 0).size());
    }

    @Test
    public void recycleListRecoverAndBatchRecover() throws Exception {
        PosterDatabase db = PosterDatabase.getInstance();
        // Both works are saved and then removed with true, and the "recycle" screen below then
        // shows both of them.
        long first = db.saveWork(0, 0, 2, 1F, null, "{\"w\":1}", "a", true);
        long second = db.saveWork(0, 0, 2, 1F, null, "{\"w\":2}", "b", true);
        db.removeWork(first, true);
        db.removeWork(second, true);
        Intent intent = FragmentContainerActivity.createIntent(RuntimeEnvironment.getApplication(),
                PosterWorksFragment.class, SelectViewFragment.createArguments("recycle", true));
        FragmentContainerActivity activity = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
        pump(20);
        PosterWorksFragment fragment = (PosterWorksFragment) activity.getSupportFragmentManager().getFragments().get(0);
        PosterListController list = (PosterListController) fragment.getPresenter();
        assertEquals(2, posters(list));

        // a tap asks to recover, then opens the work in the editor
        int position = 0;
        while (!(list.getAdapter().getItem(position) instanceof PosterBean)) position++;
        RecyclerView recycler = (RecyclerView) list.getContentView();
        // Passes the view holder at that position and -1 for the two trailing arguments; the
        // confirmation dialog this opens is a child fragment of the works fragment.
        fragment.onItemClicked(list.getAdapter(), recycler, null, recycler.findViewHolderForAdapterPosition(position), position, -1, -1);
        pump(2);
        // The extra wait lets the dialog finish showing before its submit button is clicked.
        Thread.sleep(400);
        ((DialogFragment) fragment.getChildFragmentManager().getFragments().get(0)).getDialog().findViewById(R.id.submit).performClick();
        pump(2);
        // Confirming recovers the work and starts the editor, which leaves one poster in the
        // recycle list.
        assertEquals("com.fenlazo.ui.drawing.DrawingEditerActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, posters(list));

        // the other one through select mode and the recover button
        position = 0;
        while (!(list.getAdapter().getItem(position) instanceof PosterBean)) position++;
        // Select mode with one selected row is what the activity's recover button acts on.
        list.getAdapter().setSelectMode(true);
        list.getAdapter().setItemSelected(position, true);
        Thread.sleep(400);
        activity.findViewById(R.id.id_btn_recover).performClick();
        pump(10);
        // Afterwards the bin is empty and both works are back in the works list.
        assertEquals(0, db.listRecycled(0, null, 20, 0).size());
        assertEquals(2, db.listWorks(0, 1, null, 20, 0).size());
    }

    @Test
    public void worksListPagesByTime() throws Exception {
        PosterDatabase db = PosterDatabase.getInstance();
        // Saves 25 works and sets update_at directly in SQL to 1001 through 1025, so their order
        // by time is fixed and does not depend on how fast the saves ran.
        for (int i = 1; i <= 25; i++) {
            long id = db.saveWork(0, 0, 2, 1F, null, "{\"w\":" + i + "}", null, true);
            db.getWritableDatabase().execSQL("UPDATE poster_works SET update_at=? WHERE _id=?", new Object[]{1000 + i, id});
        }
        Intent intent = FragmentContainerActivity.createIntent(RuntimeEnvironment.getApplication(),
                PosterWorksFragment.class, SelectViewFragment.createArguments("works", true));
        FragmentContainerActivity activity = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
        pump(20);
        PosterListController list = (PosterListController) ((PosterWorksFragment) activity.getSupportFragmentManager().getFragments().get(0)).getPresenter();
        // The first page holds 20 posters; loadNext fetches the remaining 5, which gives 25.
        assertEquals(20, posters(list));
        list.getDataLoader().loadNext();
        pump(20);
        assertEquals(25, posters(list));
    }
}
