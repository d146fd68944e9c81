/*
 * Loads templates through PosterLoader, which reads PosterDatabase's template cache and falls back
 * to TestServer. A fresh cache entry is returned whatever md5 is requested. An expired entry is
 * returned only when the md5 matches; otherwise the template is fetched again. When that fetch
 * fails, the expired entry is still used. Each test releases and reattaches the database so it
 * starts from a fresh instance.
 */
package app.poster.load;

import static org.junit.Assert.assertEquals;

import com.fenlazo.TestServer;
import com.fenlazo.module.bean.PosterSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.AppContext;
import app.poster.db.PosterDatabase;

/** The template cache a card or template is loaded through: the md5 rule, the five-day expiry, the fallback. */
@RunWith(RobolectricTestRunner.class)
public class PosterLoaderTest {

    private static final String CACHED = "{\"n\":\"Cached\",\"w\":100,\"h\":100,\"b\":{\"ct\":\"background\",\"w\":100,\"h\":100}}";

    @Rule
    public TestServer server = new TestServer();

    @Before
    public void attach() {
        PosterDatabase.release();
        AppContext.attach(RuntimeEnvironment.getApplication());
    }

    @After
    public void close() {
        PosterDatabase.release();
    }

    private static String load(long id, String md5) throws Exception {
        // The result is the parsed template's name: "Cached" for the cache entry, or whatever name
        // the server's template carries.
        return new PosterLoader().apply(new PosterSource("tid", id, md5)).data().getName();
    }

    /**
     * Shifts every cache row's update_at back by days × 86400. The column therefore counts
     * seconds, and age(6) moves rows back 518400 seconds.
     */
    private static void age(int days) {
        PosterDatabase.getInstance().getWritableDatabase().execSQL("UPDATE poster_template_cache SET update_at=update_at-?", new Object[]{days * 86400});
    }

    @Test
    public void cachedUntilExpiredUnlessTheMd5Matches() throws Exception {
        PosterDatabase db = PosterDatabase.getInstance();
        db.saveTemplateCache("tid", 2, "m1", CACHED);
        assertEquals("Cached", load(2, "other"));
        age(6);
        // Six days on, the entry is stale. A matching md5 still returns it, but "other" makes the
        // loader fetch the server's template, named "Good morning".
        assertEquals("Cached", load(2, "m1"));
        assertEquals("Good morning", load(2, "other"));
        // the fetched data replaces the cache entry
        assertEquals("Good morning", load(2, null));
    }

    @Test
    public void failedFetchFallsBackToTheExpiredCache() throws Exception {
        // No template with id 99 can be fetched from the server, so the stale entry is the only
        // source.
        PosterDatabase.getInstance().saveTemplateCache("tid", 99, "m1", CACHED);
        age(6);
        assertEquals("Cached", load(99, "other"));
    }
}
