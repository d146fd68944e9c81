/*
 * Robolectric tests of ConfigManager's lookup fallbacks and its ConfigSyncer against the
 * TestServer rule's stub server, plus one DiskCache test. serverViews rewrites the views entry the
 * server returns under common, and storedVersion reads the synced version back from shared
 * preferences. Each test starts from Ui.fresh().
 */
package app.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fenlazo.TestServer;
import com.fenlazo.Ui;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import app.cache.impl.DiskCache;
import app.file.HashUtil;
import cn.quavatro.core.bean.tab.ViewsConfig;

/** The config's rules: fallback order (stored, then the asset, then the default) and the version sync. */
@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {

    @Rule public TestServer server = new TestServer();

    private void serverViews(String entry) {
        // Replaces the views entry under common in the server's config JSON, so each test chooses
        // the version and data the syncer sees.
        server.server.get("config").getAsJsonObject().getAsJsonObject("common").add("views", JsonParser.parseString(entry));
    }

    @Before
    public void fresh() {
        Ui.fresh(); // not agreed: the app's own sync stays off
    }

    private String storedVersion() {
        // The version last stored for views, or "0" when none has been stored yet.
        return RuntimeEnvironment.getApplication().getSharedPreferences("config_param", Context.MODE_PRIVATE).getString("views_ver", "0");
    }

    @Test
    public void fallbackOrder() {
        ConfigManager config = ConfigManager.getInstance();
        ViewsConfig fallback = new ViewsConfig();
        assertSame(fallback, config.getConfigOrDefault("nowhere", ViewsConfig.class, fallback)); // no asset there
        assertEquals(3, config.getConfigOrDefault("", ViewsConfig.class, fallback).getTabs().size()); // the asset, "" is common

        serverViews("{\"ver\": \"5\", \"data\": {\"tabs\": [{\"v\": \"home\", \"n\": \"Home\"}]}}");
        // The server's version 5 is newer than the stored "0", so ViewsConfig is synced, and the
        // count asserted here is 1.
        assertEquals(1, (int) new ConfigManager.ConfigSyncer(null).apply(new Class[]{ViewsConfig.class}));
        // After the sync, the stored one-tab data wins over the asset's three tabs.
        assertEquals(1, config.getConfigOrDefault("common", ViewsConfig.class, fallback).getTabs().size());
        // The announced version is saved only after its data has been stored.
        assertEquals("5", storedVersion());
        assertEquals(0, (int) new ConfigManager.ConfigSyncer("common").apply(new Class[]{ViewsConfig.class})); // same version: nothing
    }

    @Test
    public void failedDownloadKeepsTheOldVersion() {
        serverViews("{\"ver\": \"6\"}"); // announced, but the download fails
        assertEquals(0, (int) new ConfigManager.ConfigSyncer("common").apply(new Class[]{ViewsConfig.class}));
        assertEquals("0", storedVersion());
        // With no stored data, the lookup still falls back to the asset's three tabs.
        assertEquals(3, ConfigManager.getInstance().getConfig("common", ViewsConfig.class).getTabs().size());
        // An empty class array leaves nothing to sync and yields 0.
        assertEquals(0, (int) new ConfigManager.ConfigSyncer("common").apply(new Class[0]));
    }

    @Test
    public void diskHoldsNoExpiredOrUnwrittenEntry() {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        DiskCache disk = new DiskCache(dir);
        // A list that holds a plain Object cannot be serialized, so put reports false.
        assertFalse("not serializable", disk.put("k", new ArrayList<>(Collections.singletonList(new Object())), 0));
        assertTrue(disk.put("k", "v", 60));
        // The entry is stored in a file named by HashUtil.hash of the key. Moving that file's
        // modification time 10000 ms back makes contains treat the entry as expired.
        new File(dir, HashUtil.hash("k")).setLastModified(System.currentTimeMillis() - 10000);
        assertFalse("expired", disk.contains("k"));
    }
}
