/*
 * Drives DirectLoader against the TestServer rule and records each listener callback as one line
 * in heard, so each test compares the exact order of calls. The @Before step adds 23 copies of the
 * first template to the server's templates array, with ids 10 to 32. The assertions count 25
 * entries in category 1 with these added, paged as 20 then 5. Each test makes one request and
 * waits through hear until the running callback total reaches the expected number before it makes
 * the next request.
 */
package data.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenlazo.TestServer;
import com.fenlazo.Ui;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.loader.model.DirectLoader;

/** DataLoader's paging, its page cache and its state round trip, as the data-list screens use it. */
@RunWith(RobolectricTestRunner.class)
public class DataLoaderTest {

    /**
     * A new rule instance runs for each test. The tests read its server field for templates, add
     * entries to it and stop it to take the backend away.
     */
    @Rule public TestServer server = new TestServer();

    /**
     * Category 1 list that every test requests.
     */
    private static final String PATH = "app/lists/poster_category?id=1";

    /** What the listener heard, one line a call: "data true more 20", "empty false", "error -1". */
    private final List<String> heard = new ArrayList<>();

    /**
     * Each callback appends one line to heard except onExtend, which records nothing. Extension
     * payloads therefore never change the count that hear waits on.
     */
    private final DataLoaderListener listener = new DataLoaderListener() {
        public void onError(String key, boolean refresh, int code, String msg) { heard.add("error " + code); }
        public void onExtend(String key, Object extend) { }
        public void onData(String key, boolean refresh, boolean more, List header, List data) {
            // data.size() is the number of entries on the page, 20 or 5 in these tests.
            heard.add("data " + refresh + (more ? " more " : " last ") + data.size());
        }
        public void onEmpty(String key, boolean refresh) { heard.add("empty " + refresh); }
    };

    @Before
    public void posters() {
        Ui.agreed();
        JsonArray templates = server.server.get("templates").getAsJsonArray();
        for (int id = 10; id < 33; id++) { // 25 in category 1
            // deepCopy keeps each added template separate from index 0, so setting its id leaves
            // the original untouched.
            JsonObject t = templates.get(0).getAsJsonObject().deepCopy();
            t.addProperty("id", id);
            templates.add(t);
        }
    }

    private void hear(int calls) {
        // The count is the total since the test began, not since the last wait, so callers pass 1,
        // 2, 3 in turn.
        Ui.until(() -> heard.size() >= calls);
    }

    @Test
    public void pagesUntilTheLast() {
        DirectLoader loader = new DirectLoader(listener);
        loader.refresh(PATH, false, 0, 0, "");
        hear(1);
        loader.loadNext();
        hear(2);
        loader.loadNext(); // no more: answered at once
        // The third call adds "empty false" rather than another data line. With no more pages,
        // loadNext reports empty and not an error.
        assertEquals("[data true more 20, data false last 5, empty false]", heard.toString());
        assertFalse(loader.hasMore());
    }

    @Test
    public void cachedPageAnswersWhenTheServerIsGone() {
        DirectLoader cached = new DirectLoader(listener);
        // The 1 in the third argument is this test's only difference from a plain refresh, and the
        // later reload succeeds from what that request stored.
        cached.refresh(PATH, false, 1, 0, "");
        hear(1);
        server.server.stop();
        // With the server stopped, reload(false) must still answer with the first page of 20 from
        // the earlier request.
        cached.reload(false);
        hear(2);
        assertEquals("data true more 20", heard.get(1)); // the stored copy, as a success
        new DirectLoader(listener).refresh(PATH, false, 0, 0, "b"); // never stored
        hear(3);
        // The loader whose request was never stored gets onError with code -1 once the server is
        // down.
        assertEquals("error -1", heard.get(2));
    }

    @Test
    public void stateRoundTripContinuesPaging() throws Exception {
        DirectLoader first = new DirectLoader(listener);
        first.refresh(PATH, false, 0, 0, "");
        hear(1);
        HashMap<String, Serializable> state = new HashMap<>();
        // After restoring, the second loader fetches the next page, the last 5, without a refresh
        // of its own.
        assertTrue(first.onSaveState(state));
        DirectLoader second = new DirectLoader(listener);
        second.onRestoreState(state);
        second.loadNext();
        hear(2);
        assertEquals("data false last 5", heard.get(1));
    }
}
