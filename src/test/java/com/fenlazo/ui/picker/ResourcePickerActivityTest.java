/*
 * Checks the image resource picker's two tabs, the device album and the online gallery, against
 * fake media and the test server. open starts the picker from a bare host with type "image" and a
 * param naming the tab, list finds the tab's list, and picked taps an item and returns the
 * picker's result. Each result carries a PickedResource with the image URI, the type and the
 * width-to-height ratio.
 */
package com.fenlazo.ui.picker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlazo.App;
import com.fenlazo.R;
import com.fenlazo.TestServer;
import com.fenlazo.Ui;
import com.fenlazo.ui.picker.fragment.AlbumPickerFragment;
import com.fenlazo.ui.picker.fragment.GalleryPickerFragment;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.kit.ui.picker.resource.bean.PickedResource;

/** The resource picker's album tab (device images) and online gallery search tab. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResourcePickerActivityTest {

    /**
     * Serves the gallery's photo list, which the test edits before opening the picker.
     */
    @Rule
    public TestServer server = new TestServer();

    /**
     * An empty param opens the album tab and "gallery" the gallery tab.
     */
    private static ResourcePickerActivity open(String param) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ResourcePickerActivity.launchFromActivity(host, "image", param);
        return Ui.open(ResourcePickerActivity.class, Ui.started(host, ResourcePickerActivity.class));
    }

    private static RecyclerView list(ResourcePickerActivity picker, Class<?> tab) {
        return ((androidx.fragment.app.Fragment) Ui.fragment(picker, tab)).getView().findViewById(R.id.recycler);
    }

    /**
     * Sleeps 600 ms of real time, taps the item and polls until the picker finishes with
     * RESULT_OK.
     */
    private static Intent picked(ResourcePickerActivity picker, RecyclerView list, int position) throws Exception {
        Thread.sleep(600);
        Ui.tap(picker, list.getLayoutManager().findViewByPosition(position));
        Ui.until(picker::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        return shadowOf(picker).getResultIntent();
    }

    @Test
    public void albumImageAndGallerySearchArePicked() throws Exception {
        Ui.agreed();
        // Image 1 is 30 × 60 and image 2 is 200 × 100.
        DeviceImages.install(new int[]{30, 60}, new int[]{200, 100});
        // a second Unsplash photo (the gallery page loads with the album page, and its list is kept a while)
        JsonObject lists = server.server.get("lists").getAsJsonObject();
        // The copy of the first photo gets its own id, tags and URL and is written back under
        // "lists".
        JsonObject dune = lists.getAsJsonArray("app/resources/photo").get(0).getAsJsonObject().deepCopy();
        dune.addProperty("id", 203);
        dune.addProperty("tags", "desert dune");
        dune.addProperty("u", "https://cdn.example/photo/p2.png");
        lists.getAsJsonArray("app/resources/photo").add(dune);
        server.server.put("lists", lists);
        ResourcePickerActivity picker = open("");
        RecyclerView album = list(picker, AlbumPickerFragment.class);
        // the album entry, then the device images newest first
        Ui.until(() -> album.getAdapter().getItemCount() == 3);
        // Item 1 is the first device image, id 2; its 200 × 100 size gives the ratio 200 / 100 =
        // 2.
        Intent result = picked(picker, album, 1);
        assertEquals(DeviceImages.uri(2), ((PickedResource) result.getSerializableExtra("data")).getUri());
        assertEquals("image", result.getStringExtra("type"));
        assertEquals(2f, result.getFloatExtra("ratio", 0), 0.001f);

        picker = open("gallery");
        RecyclerView gallery = list(picker, GalleryPickerFragment.class);
        // the search cell, then the two Unsplash photos
        Ui.until(() -> gallery.getAdapter().getItemCount() == 3);
        // The search cell's text field; the IME search action runs the search.
        EditText search = gallery.getLayoutManager().findViewByPosition(0).findViewById(R.id.edit);
        search.setText("dune");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // After the search only the cell and the photo tagged "desert dune" remain.
        Ui.until(() -> gallery.getAdapter().getItemCount() == 2);
        result = picked(picker, gallery, 1);
        assertEquals("https://cdn.example/photo/p2.png", ((PickedResource) result.getSerializableExtra("data")).getUri());
        // the photo was fetched from the server to read its 120 x 80 size
        assertEquals(1.5f, result.getFloatExtra("ratio", 0), 0.001f);
    }
}
