/*
 * Runs publishing of a text layer as an element end to end against TestServer. It builds an editor
 * on a 720x1280 source, waits for a sized page and adds a text layer. The layer menu must lack the
 * publish item until a user holding "app:poster_element:post" logs in. Clicking the item stores an
 * uploaded thumbnail in the server's "storage" array and appends an "elements" record whose cover
 * is that storage id. A second click on the same layer adds nothing. Progress is polled by pumping
 * the main looper, since login and upload finish asynchronously.
 */
package app.poster.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlazo.App;
import com.fenlazo.R;
import com.fenlazo.TestServer;
import com.fenlazo.module.bean.PosterSource;
import com.fenlazo.module.drawing.bean.menu.ControlMenuBean;
import com.fenlazo.ui.drawing.DrawingEditerActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.HttpURLConnection;
import java.net.URL;

import app.data.user.UserManager;
import app.drawing.insert.TextLayerCallback;
import cn.quavatro.core.widget.adapter.recycler.GodSimpleCellRecyclerAdapter;
import design.page.PageModel;

/** Publish an element from the editor's layer menu after login: its rule, the cover upload, the record, no second copy. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ElementPublisherTest {

    @Rule
    public TestServer server = new TestServer();

    /**
     * UserManager is a shared singleton, so logging out stops this test's login from leaking into
     * the next one.
     */
    @After
    public void logout() {
        UserManager.getInstance().logout();
    }

    /**
     * Each round sleeps 100 ms so background work can post its results, then runs everything
     * queued on the paused main looper.
     */
    private static void pump(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Clearing and then setting the selection of the first layer forces a real selection change
     * even when it was already selected. The pump then lets the menu update before it is scanned.
     * The result is the position of the "layer_publish_element" menu item, or -1 if the menu has
     * none.
     */
    private static int publishItem(DrawingEditerActivity editor, PageModel page, RecyclerView menu) throws InterruptedException {
        editor.presenter.getDrawingViewContainer().selectLayer(null);
        editor.presenter.getDrawingViewContainer().selectLayer(page.getLayers().get(0));
        pump(2);
        int position = -1;
        for (int i = 0; i < menu.getAdapter().getItemCount(); i++) {
            Object item = ((GodSimpleCellRecyclerAdapter) menu.getAdapter()).getItems().get(i);
            if (item instanceof ControlMenuBean && "layer_publish_element".equals(((ControlMenuBean) item).getParam())) position = i;
        }
        return position;
    }

    @Test
    public void publishTextLayerAsElement() throws Exception {
        DrawingEditerActivity editor = Robolectric.buildActivity(DrawingEditerActivity.class,
                new DrawingEditerActivity.Builder(RuntimeEnvironment.getApplication()).setSource(PosterSource.source_by_size(720, 1280)).build()).setup().get();
        PageModel page = null;
        // Waits up to 50 rounds, about 5 s, until the presenter exists and its page has a size.
        for (int i = 0; i < 50 && (page == null || !page.hasSize()); i++) {
            pump(1);
            page = editor.presenter == null ? null : editor.presenter.getDrawingModel();
        }
        new TextLayerCallback(editor.presenter.getDrawingView()).onResult("Hello element");
        pump(2);
        // one frame as the screen draws it (drawing fills the layer's lazy defaults)
        editor.presenter.getDrawingView().draw(new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)));
        RecyclerView menu = editor.findViewById(R.id.id_drawing_menu_recycler);
        // the layer menu offers publishing only to a user with the element rule
        assertEquals(-1, publishItem(editor, page, menu));

        // Robolectric's default network has no type name; the login then reports "none"
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        UserManager.getInstance().loginWithPassword("admin", "secret", null);
        // Login completes asynchronously, so this waits up to 50 rounds for the publish rule to
        // become visible.
        for (int i = 0; i < 50 && !UserManager.getInstance().checkRule("app:poster_element:post"); i++) pump(1);
        assertEquals(1001, UserManager.getInstance().getUid());
        int position = publishItem(editor, page, menu);
        assertTrue(position >= 0);
        // The count is taken beforehand so completion can be detected by the array growing.
        int before = server.server.get("elements").getAsJsonArray().size();
        Thread.sleep(400);
        editor.presenter.onItemClick2(menu, null, null, position, 0, 0);
        // Waits up to 100 rounds, about 10 s, for the new record.
        for (int i = 0; i < 100 && server.server.get("elements").getAsJsonArray().size() == before; i++) pump(1);

        JsonArray elements = server.server.get("elements").getAsJsonArray();
        JsonObject record = elements.get(elements.size() - 1).getAsJsonObject();
        assertEquals(10, record.get("status").getAsInt());
        assertEquals(1001, record.get("uid").getAsLong());
        // The layer text "Hello element" is stored with its space removed.
        assertEquals("Helloelement", record.get("title").getAsString());
        // the cover is the id of the storage record of the uploaded thumb
        JsonArray storage = server.server.get("storage").getAsJsonArray();
        JsonObject stored = storage.get(storage.size() - 1).getAsJsonObject();
        assertEquals(stored.get("id").getAsString(), record.get("cover").getAsString());
        String url = stored.get("url").getAsString();
        assertTrue(url, url.startsWith("https://cdn.example/upload/"));
        // The path after the cdn.example prefix is requested from the test server itself. A 200
        // response shows the thumbnail bytes were really stored.
        HttpURLConnection thumb = (HttpURLConnection) new URL(server.server.url() + url.substring("https://cdn.example".length())).openConnection();
        assertEquals(200, thumb.getResponseCode());

        // the same layer again is refused
        Thread.sleep(400);
        editor.presenter.onItemClick2(menu, null, null, position, 0, 0);
        // Nothing should arrive, so this pumps a fixed 30 rounds and then checks the count is
        // still before + 1.
        pump(30);
        assertEquals(before + 1, server.server.get("elements").getAsJsonArray().size());
    }
}
