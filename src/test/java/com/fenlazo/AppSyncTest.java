/*
 * Edits the server's seeded config and home pack before the agreement, then waits until the app
 * has stored the new versions. The main screen built afterwards can then only show the edited tabs
 * and banner title.
 */
package com.fenlazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;

import com.fenlazo.ui.main.MainViewActivity;
import com.fenlazo.ui.main.fragment.HomeFragment;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.cache.ConfigManager;
import app.splash.SplashManager;
import cn.quavatro.core.bean.banner.BannerBean;
import cn.quavatro.ui.widget.TabHostLayout;

/** After the agreement the app syncs the remote config (the main tabs), the OBB packs (the home data) and the splash list. */
@RunWith(RobolectricTestRunner.class)
public class AppSyncTest {

    /**
     * Each test gets its own server and store, started before it and stopped after it.
     */
    @Rule public TestServer server = new TestServer();

    @Test
    public void remoteTabsHomeDataAndSplashList() {
        JsonObject config = server.server.get("config").getAsJsonObject();
        // Version "2" and exactly two tabs, so the stored views version and the tab count below
        // both trace back to this edit.
        config.getAsJsonObject("common").add("views", JsonParser.parseString("{\"ver\": \"2\", \"data\": {\"tabs\": ["
                + "{\"v\": \"home\", \"n\": \"Start\", \"i\": \"image,ic_tab_home\"}, {\"v\": \"user\", \"n\": \"Me\", \"i\": \"image,ic_tab_user\"}]}}"));
        JsonObject home = server.server.get("obb").getAsJsonObject().getAsJsonObject("app_home");
        // Raising app_home to version 2 is what the wait below looks for among the stored pack
        // versions.
        home.addProperty("ver", 2);
        home.getAsJsonObject("data").getAsJsonObject("banner").getAsJsonArray("items").get(0).getAsJsonObject().addProperty("title", "Summer sale");

        Ui.agreed(); // the agreement starts the sync
        Context app = RuntimeEnvironment.getApplication();
        // The three syncs run in the background, and each condition is one sync's stored outcome;
        // the wait fails after about 20 s if any stays unset.
        Ui.until(() -> app.getSharedPreferences("obb_data_ver", 0).getLong("app_home", 0) == 2
                && "2".equals(app.getSharedPreferences("config_param", 0).getString("views_ver", ""))
                && ConfigManager.getInstance().hasKey("splashs"));
        assertNull(new SplashManager().getRandomSplash()); // the stand-in's splash list is empty

        MainViewActivity main = Ui.open(MainViewActivity.class, new Intent(Intent.ACTION_MAIN));
        // Two tab views, one for each tab in the edited config.
        assertEquals(2, ((TabHostLayout) main.findViewById(R.id.tab)).getChildCount());
        HomeFragment homeTab = Ui.fragment(main, HomeFragment.class);
        Ui.until(() -> homeTab.adapter.getItems().size() > 0);
        assertEquals("Summer sale", ((BannerBean) homeTab.adapter.getItems().get(0)).getItemBeans().get(0).getTitle());
    }
}
