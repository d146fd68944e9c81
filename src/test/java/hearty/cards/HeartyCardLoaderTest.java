/*
 * Calls HeartyCardLoader.apply with a date string against the TestServer rule, and calls
 * PosterDatabase.release before and after each test. One test seeds the template cache and then
 * ages its update_at to show the five-day window. The other test empties the server's hearty data
 * to show that a date already loaded is still answered from cache, while a new date fails with "No
 * data found".
 */
package hearty.cards;

import static org.junit.Assert.assertEquals;

import com.fenlazo.App;
import com.fenlazo.TestServer;
import com.fenlazo.module.bean.common.HeartyCardBean;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import app.poster.db.PosterDatabase;

/** The daily cards of a date: the template cache's five days, the date cache, a date without cards. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class HeartyCardLoaderTest {

    /**
     * A minimal template whose name, "Cached", tells a cache hit apart from the server's "Good
     * morning".
     */
    private static final String CACHED = "{\"n\":\"Cached\",\"w\":100,\"h\":100,\"b\":{\"ct\":\"background\",\"w\":100,\"h\":100}}";

    @Rule
    public TestServer server = new TestServer();

    @Before
    @After
    public void release() {
        PosterDatabase.release();
    }

    private static String title(List<HeartyCardBean> cards) {
        // Name of the first card's data. An empty list throws here.
        return cards.get(0).getData().getName();
    }

    @Test
    public void cachedTemplateUsedForFiveDaysThenRefetched() throws Exception {
        PosterDatabase.getInstance().saveTemplateCache("tid", 2, "m1", CACHED);
        assertEquals("Cached", title(new HeartyCardLoader().apply("20260101")));
        // Shifting update_at back by 6 × 86400 = 518400 seconds puts the entry past five days. The
        // next date is then fetched from the server, and its title is "Good morning".
        PosterDatabase.getInstance().getWritableDatabase().execSQL("UPDATE poster_template_cache SET update_at=update_at-?", new Object[]{6 * 86400});
        assertEquals("Good morning", title(new HeartyCardLoader().apply("20260102")));
    }

    @Test
    public void dateCachedAndDateWithoutCards() throws Exception {
        assertEquals(1, new HeartyCardLoader().apply("20260101").size());
        // Replacing hearty with an empty object leaves the server with no cards for any date.
        server.server.put("hearty", new JsonObject());
        // the cards of a date already shown come from the page cache
        assertEquals(1, new HeartyCardLoader().apply("20260101").size());
        try {
            new HeartyCardLoader().apply("20260102");
            throw new AssertionError("a date without cards must fail");
        } catch (Exception e) {
            // The message the loader raises for a date without cards.
            assertEquals("No data found", e.getMessage());
        }
    }
}
