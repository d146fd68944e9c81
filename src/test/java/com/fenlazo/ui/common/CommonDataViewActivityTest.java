/*
 * Opens CommonDataViewActivity through its static start with a data view built here. Against the
 * test server it checks paging, opening a poster, the empty page and keeping items after
 * recreation. The last test instead feeds a tab config straight into ConfigManager and walks the
 * main screen's single-list and web tabs. The started intent is read back from the application
 * because start is called with the application context.
 */
package com.fenlazo.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlazo.R;
import com.fenlazo.TestServer;
import com.fenlazo.Ui;
import com.fenlazo.module.bean.PosterSource;
import com.fenlazo.ui.drawing.DrawingEditerActivity;
import com.fenlazo.ui.main.MainViewActivity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.cache.ConfigManager;
import cn.quavatro.core.bean.tab.ViewsConfig;
import cn.quavatro.core.bean.view.DataViewBean;
import cn.quavatro.core.component.web.ui.SingleWebFragment;
import cn.quavatro.core.component.web.ui.TitleSingleWebFragment;
import cn.quavatro.dataview.ItemDataViewFragment;
import cn.quavatro.ui.widget.TabHostLayout;

/** The single-list, web and titled web tabs, a poster in the list tab opening the editor; a data-list screen pages through a category, opens a poster, shows its empty page, and keeps its items when recreated (StateHandler round trip). */
@RunWith(RobolectricTestRunner.class)
public class CommonDataViewActivityTest {

    @Rule public TestServer server = new TestServer();

    /**
     * The data view points at the given poster category, and "No more posters" is the text the
     * empty-category test later looks for.
     */
    private Intent start(int category) {
        Ui.agreed();
        CommonDataViewActivity.start(RuntimeEnvironment.getApplication(), "Featured", new DataViewBean("bucket", "Featured",
                "app/lists/poster_category?id=" + category, new int[]{101}, false, true, false, 2, true, "No more posters", "The end", 0));
        return Ui.started(RuntimeEnvironment.getApplication(), CommonDataViewActivity.class);
    }

    private CommonDataViewActivity open(int category) {
        return Ui.open(CommonDataViewActivity.class, start(category));
    }

    @Test
    public void pagesAndOpensAPoster() {
        // Twenty-three copies of the first template, with ids 10 to 32, join the seeded ones, so
        // category 1 holds 25 posters, more than one page.
        JsonArray templates = server.server.get("templates").getAsJsonArray();
        for (int id = 10; id < 33; id++) {
            JsonObject t = templates.get(0).getAsJsonObject().deepCopy();
            t.addProperty("id", id);
            templates.add(t);
        }
        CommonDataViewActivity list = open(1);
        RecyclerView recycler = list.findViewById(R.id.content);
        // The first page brings at least 20 items; scrolling to the last one makes the list load
        // the next page.
        Ui.until(() -> recycler.getAdapter() != null && recycler.getAdapter().getItemCount() >= 20);
        assertTrue(Ui.shows(list.findViewById(R.id.title), "Featured"));
        recycler.scrollToPosition(recycler.getAdapter().getItemCount() - 1);
        Ui.until(() -> recycler.getAdapter().getItemCount() >= 25);
        // Extra pumping gives any further page a chance to arrive, so the exact count below shows
        // none does.
        Ui.pump(4);
        assertEquals(26, recycler.getAdapter().getItemCount()); // 25 posters and the footer

        recycler.scrollToPosition(0);
        // Twenty rounds of 50 ms, about a second, let the scroll back to the top lay out before
        // the first cell is tapped.
        Ui.pump(20);
        Ui.tap(list, recycler.getChildAt(0));
        Intent editor = Ui.started(list, DrawingEditerActivity.class);
        assertEquals(1, ((PosterSource) editor.getSerializableExtra("source")).getId());
    }

    @Test
    public void emptyCategoryShowsTheEmptyPage() {
        // Category 99 is expected to return nothing, so the empty text given in the data view
        // appears.
        CommonDataViewActivity list = open(99);
        Ui.until(() -> Ui.shows(list.getWindow().getDecorView(), "No more posters"));
    }

    @Test
    public void recreatedListKeepsItsItems() {
        // The controller is kept so that the same screen can be recreated with its saved state.
        ActivityController<CommonDataViewActivity> screen = Robolectric.buildActivity(CommonDataViewActivity.class, start(1)).setup();
        Ui.until(() -> ((RecyclerView) screen.get().findViewById(R.id.content)).getAdapter().getItemCount() >= 2);
        server.server.stop(); // what shows next comes from the saved state
        // recreate takes the activity through saving, destroying and rebuilding, and hands the
        // saved bundle to the new instance.
        screen.recreate();
        Ui.pump(10);
        RecyclerView recycler = screen.get().findViewById(R.id.content);
        assertEquals(3, recycler.getAdapter().getItemCount()); // 2 posters and the footer
    }

    @Test
    public void singleListAndWebTabs() {
        Ui.agreed();
        // The config holds three tabs, of types single, web and tit_web. It also registers the
        // seeded data view "1" under id_1, next to the single tab whose p is 1.
        ConfigManager.getInstance().put("config_common_views", new Gson().fromJson("{\"tabs\": ["
                + "{\"v\": \"single\", \"p\": \"1\", \"n\": \"List\", \"i\": \"image,ic_tab_home\"},"
                + "{\"v\": \"web\", \"p\": \"https://docs.example/a.html\", \"n\": \"Web\", \"i\": \"image,ic_tab_user\"},"
                + "{\"v\": \"tit_web\", \"p\": \"https://docs.example/b.html\", \"n\": \"Titled\", \"i\": \"image,ic_tab_user\"}],"
                + "\"views\": {\"id_1\": " + server.server.get("dataviews").getAsJsonObject().get("1") + "}}", ViewsConfig.class));
        MainViewActivity main = Ui.open(MainViewActivity.class, new Intent(Intent.ACTION_MAIN));
        // The list fragment is found without any tab click, since the single tab is the one
        // showing on open.
        RecyclerView list = Ui.fragment(main, ItemDataViewFragment.class).getView().findViewById(R.id.content);
        Ui.until(() -> list.getAdapter().getItemCount() >= 2);
        Ui.pump(20);
        Ui.tap(main, list.getChildAt(0));
        assertEquals(1, ((PosterSource) Ui.started(main, DrawingEditerActivity.class).getSerializableExtra("source")).getId());

        TabHostLayout tabs = main.findViewById(R.id.tab);
        // Each web tab loads its own p address, as the last loaded URL shows.
        tabs.getChildAt(1).performClick();
        Ui.pump(4);
        WebView web = Ui.fragment(main, SingleWebFragment.class).webController.getWebView();
        assertEquals("https://docs.example/a.html", shadowOf(web).getLastLoadedUrl());
        tabs.getChildAt(2).performClick();
        Ui.pump(4);
        WebView titled = Ui.fragment(main, TitleSingleWebFragment.class).webController.getWebView();
        assertEquals("https://docs.example/b.html", shadowOf(titled).getLastLoadedUrl());
    }
}
