/*
 * Drives the user tab of the main screen: its works and tools grids, and the manage grid that
 * appears only while a user is logged in. Each grid entry is found by the text of its MenuItem and
 * tapped through the AdapterView, and the test then checks the fragment shown, the activity
 * started or the effect on files. The login goes through the test server, and every test ends with
 * a logout so no session carries over.
 */
package com.fenlazo.ui.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.fenlazo.R;
import com.fenlazo.TestServer;
import com.fenlazo.Ui;
import com.fenlazo.ui.common.CommonActivity;
import com.fenlazo.ui.dialog.share.ShareBottomDialogFragment;
import com.fenlazo.ui.main.MainViewActivity;
import com.fenlazo.ui.poster.PosterWorksFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import app.data.user.UserManager;
import app.menu.item.MenuItem;

/** The user page's works, tools (clear cache, about, share) and, after login, its manage menu. */
@RunWith(RobolectricTestRunner.class)
public class UserFragmentTest {

    @Rule public TestServer server = new TestServer();

    private MainViewActivity main;

    @Before
    public void userTab() {
        Ui.agreed();
        // The "tag" extra makes the main screen start on the user tab.
        main = Ui.open(MainViewActivity.class, new Intent(Intent.ACTION_MAIN).putExtra("tag", "user"));
    }

    @After
    public void signOut() {
        // Undoes a login from a test, also when its assertions fail.
        UserManager.getInstance().logout();
    }

    /** Taps the grid item whose key is the given one. */
    private void tapItem(int grid, String key) {
        Ui.pump(20); // past the fast-click filter
        AdapterView<ListAdapter> view = main.findViewById(grid);
        // Matches the key against each MenuItem's text; passing getChildAt(i) assumes every item
        // is laid out as a child, so the child index equals the position.
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            if (key.equals(((MenuItem) view.getAdapter().getItem(i)).getText())) {
                view.performItemClick(view.getChildAt(i), i, i);
                Ui.pump(2);
                return;
            }
        }
        // Fails the test instead of tapping nothing when the grid has no such key.
        throw new AssertionError("no item " + key);
    }

    @Test
    public void worksAndTools() throws Exception {
        tapItem(R.id.id_grid_works_menu, "user_drafts");
        assertNotNull(Ui.fragment(main, PosterWorksFragment.class));
        // Back leaves the works fragment so the tool grid is tapped on the user tab again.
        main.onBackPressed();
        Ui.pump(10);

        // An empty file in the cache folder; clear cache must delete it, and since that happens in
        // the background the test polls for it.
        File cached = new File(main.getCacheDir(), "old.bin");
        new FileOutputStream(cached).close();
        tapItem(R.id.id_grid_tools_menu, "clear_cache");
        Ui.until(() -> !cached.exists());

        tapItem(R.id.id_grid_tools_menu, "about");
        // The about entry opens the common screen with a "hander" extra.
        assertNotNull(Ui.started(main, CommonActivity.class).getSerializableExtra("hander"));
        tapItem(R.id.id_grid_tools_menu, "share");
        assertNotNull(Ui.fragment(main, ShareBottomDialogFragment.class));
    }

    @Test
    public void manageMenuAfterLogin() {
        View manage = main.findViewById(R.id.id_manage_menu_container);
        assertFalse(manage.isShown());
        // The password login runs against the test server with no callback; the manage grid
        // becomes visible once it completes.
        UserManager.getInstance().loginWithPassword("admin", "secret", null);
        Ui.until(manage::isShown);
        // The logged-in user sees five manage entries.
        assertEquals(5, ((AdapterView<?>) main.findViewById(R.id.id_grid_manage_menu)).getAdapter().getCount());
        UserManager.getInstance().logout();
        Ui.pump(2);
        assertTrue(!manage.isShown());
    }
}
