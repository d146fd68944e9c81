/*
 * Feeds CommonShareViewActivity an ACTION_SEND intent carrying an image file or plain text, then
 * checks the card pager it builds from the test server's share_cards list and templates. Before
 * launch, tests edit the server JSON to mark template layers as slots for the shared content, or
 * to remove or enlarge the card list. They then poll with pump until cards or the error status
 * appear. Card contents are read back through PosterCardFillerAdapter.loadDrawing, and actions are
 * driven by clicking the activity's buttons and watching for started activities or shown dialog
 * fragments.
 */
package com.fenlazo.ui.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.fenlazo.App;
import com.fenlazo.R;
import com.fenlazo.TestServer;
import com.fenlazo.ui.adapter.PosterCardFillerAdapter;
import com.fenlazo.ui.dialog.share.ShareBottomDialogFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import app.cache.DialogManager;
import app.design.layer.ImageElement;
import app.design.layer.TextElement;
import app.drawing.project.Project;
import app.layer2.Layer;
import app.widget.view.ViewContainer;
import cn.quavatro.drawing.DrawingExtendView;
import cn.quavatro.ui.dialog.ItemMenuDialogFragment;
import app.poster.db.PosterDatabase;

/** Share cards from Android's share intent: the cards show the shared image or text, download, share, edit, and a layer's long-press menu; the error page, a recreated screen, the next page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class CommonShareViewActivityTest {

    /**
     * Holds the editable stub data: "templates" for card designs and "lists" for the share_cards
     * entries.
     */
    @Rule
    public TestServer server = new TestServer();

    @Before
    public void release() {
        // dialogs cached for an earlier test's screen would count as showing
        DialogManager.release();
        // Also resets the poster database instance between tests.
        PosterDatabase.release();
    }

    /**
     * Each round sleeps 100 ms and then runs the main looper's queued work.
     */
    private static void pump(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void sharedImageCardsDownloadAndShare() throws Exception {
        JsonArray templates = server.server.get("templates").getAsJsonArray();
        // Marks the first layer of the first template with p set to image, so the shared picture
        // is placed there; the photo assertion below reads that same layer.
        templates.get(0).getAsJsonObject().getAsJsonObject("data").getAsJsonArray("l").get(0).getAsJsonObject().addProperty("p", "image");
        server.server.put("templates", templates);
        File image = new File(Files.createTempDirectory("shared").toFile(), "shared.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A 40×30 bitmap written as PNG gives the intent a real file to share through a file
            // URI.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
        CommonShareViewActivity activity = Robolectric.buildActivity(CommonShareViewActivity.class, send).setup().get();
        ViewPager2 pager = activity.findViewById(R.id.viewPager);
        // Polls for up to 100 rounds, about ten seconds, until the cards arrive.
        for (int i = 0; i < 100 && pager.getAdapter().getItemCount() == 0; i++) pump(1);
        // The default stub list yields two cards.
        assertEquals(2, pager.getAdapter().getItemCount());
        ImageElement photo = (ImageElement) ((PosterCardFillerAdapter) pager.getAdapter()).loadDrawing(0).blockingFirst().getLayers().get(0);
        assertEquals(Uri.fromFile(image).toString(), photo.getUri());

        pump(10);
        activity.findViewById(R.id.id_btn_download).performClick();
        Intent export = null;
        // Download finishes in the background, so the test polls for up to 150 rounds for the
        // started export screen.
        for (int i = 0; i < 150 && export == null; i++) {
            pump(1);
            export = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals("com.fenlazo.ui.common.FragmentContainerActivity", export.getComponent().getClassName());

        pump(4);
        activity.findViewById(R.id.id_btn_share).performClick();
        boolean shown = false;
        // The share dialog shows up asynchronously; the |= keeps shown true once any pass over the
        // fragments has seen it.
        for (int i = 0; i < 150 && !shown; i++) {
            pump(1);
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                shown |= fragment instanceof ShareBottomDialogFragment;
            }
        }
        assertTrue(shown);

        pump(4);
        activity.findViewById(R.id.id_btn_edit).performClick();
        assertEquals("com.fenlazo.ui.drawing.DrawingEditerActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // a long press on the card's title layer offers its menu; "copy" puts its text on the clipboard
        Layer title = ((DrawingExtendView) pager.findViewWithTag("card_drawing_0")).getLayerController().getLayers().get(1);
        activity.onItemEvent(pager, "layer_long_click", title);
        pump(2);
        ItemMenuDialogFragment menu = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ItemMenuDialogFragment) menu = (ItemMenuDialogFragment) fragment;
        }
        // Waits for the menu dialog to finish showing, so its decor view holds the tagged item.
        Thread.sleep(400);
        menu.getDialog().getWindow().getDecorView().findViewWithTag("text_copy").performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The expected text is the title layer's value in the stub template.
        assertEquals("Spring Sale", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /**
     * Returns once cards are present, the status view reports error, or 100 rounds have passed;
     * callers then assert which of these happened.
     */
    private static ViewPager2 awaitCards(CommonShareViewActivity activity) throws InterruptedException {
        ViewPager2 pager = activity.findViewById(R.id.viewPager);
        for (int i = 0; i < 100 && pager.getAdapter().getItemCount() == 0 && !"error".equals(status(activity)); i++) pump(1);
        return pager;
    }

    private static String status(CommonShareViewActivity activity) {
        // The status layout reports "error" after a failed load and null once content shows, as
        // the tests below check.
        return ((ViewContainer) activity.findViewById(R.id.statusLayout)).status();
    }

    @Test
    public void failedLoadShowsErrorPageAndReloads() throws Exception {
        JsonObject lists = server.server.get("lists").getAsJsonObject();
        // Removing the share_cards list makes the first load fail; the removed element is kept so
        // it can be put back.
        JsonElement cards = lists.remove("app/lists/share_cards");
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hello");
        CommonShareViewActivity activity = Robolectric.buildActivity(CommonShareViewActivity.class, send).setup().get();
        ViewPager2 pager = awaitCards(activity);
        assertEquals("error", status(activity));

        // Restores the list and clicks the error page's button to reload; the cards then show and
        // the status returns to null.
        lists.add("app/lists/share_cards", cards);
        Thread.sleep(400);
        activity.findViewById(R.id.statusLayout).findViewById(R.id.button).performClick();
        pager = awaitCards(activity);
        assertEquals(2, pager.getAdapter().getItemCount());
        assertNull(status(activity));
    }

    @Test
    public void sharedTextFillsEveryCardEachTimeItLoads() throws Exception {
        JsonArray templates = server.server.get("templates").getAsJsonArray();
        // Marks layer 1 of the first template and layer 0 of the second as text slots; the loop
        // below reads those same indexes.
        templates.get(0).getAsJsonObject().getAsJsonObject("data").getAsJsonArray("l").get(1).getAsJsonObject().addProperty("p", "text");
        templates.get(1).getAsJsonObject().getAsJsonObject("data").getAsJsonArray("l").get(0).getAsJsonObject().addProperty("p", "text");
        server.server.put("templates", templates);
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hello");
        CommonShareViewActivity activity = Robolectric.buildActivity(CommonShareViewActivity.class, send).setup().get();
        PosterCardFillerAdapter cards = (PosterCardFillerAdapter) awaitCards(activity).getAdapter();
        pump(10);
        // Loads card 0 twice with card 1 in between, so the shared text must be filled again on a
        // repeat load, not only the first time.
        for (int card : new int[] {0, 1, 0}) {
            Project drawing = cards.loadDrawing(card).blockingFirst();
            assertEquals("hello", ((TextElement) drawing.getLayers().get(card == 0 ? 1 : 0)).getVal());
        }
    }

    @Test
    public void cardsKeptWhenRecreated() throws Exception {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hello");
        ActivityController<CommonShareViewActivity> controller = Robolectric.buildActivity(CommonShareViewActivity.class, send).setup();
        assertEquals(2, awaitCards(controller.get()).getAdapter().getItemCount());
        // With the list gone, a new fetch would fail, so two cards after recreate shows the
        // earlier cards were kept.
        server.server.get("lists").getAsJsonObject().remove("app/lists/share_cards");
        controller.recreate();
        pump(5);
        assertEquals(2, ((ViewPager2) controller.get().findViewById(R.id.viewPager)).getAdapter().getItemCount());
    }

    @Test
    public void moreCardsNearTheEnd() throws Exception {
        JsonArray cards = new JsonArray();
        // The 25 cards cycle through template ids 1, 2 and 3 using i % 3; for example, i = 4 gives
        // id 2.
        for (int i = 0; i < 25; i++) {
            JsonObject card = new JsonObject();
            card.addProperty("cate", 100);
            card.addProperty("id", 1 + i % 3);
            card.addProperty("t", "tid");
            cards.add(card);
        }
        server.server.get("lists").getAsJsonObject().add("app/lists/share_cards", cards);
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hello");
        CommonShareViewActivity activity = Robolectric.buildActivity(CommonShareViewActivity.class, send).setup().get();
        ViewPager2 pager = awaitCards(activity);
        // Only the first page of 20 loads at start; moving to index 19, the last loaded card,
        // fetches the next page and brings the count to 25.
        assertEquals(20, pager.getAdapter().getItemCount());
        pager.setCurrentItem(19, false);
        for (int i = 0; i < 50 && pager.getAdapter().getItemCount() == 20; i++) pump(1);
        assertEquals(25, pager.getAdapter().getItemCount());
        // at the last card the footer says there are no more
        pager.setCurrentItem(24, false);
        // At index 24 there are no more entries, so the footer shows the no-data string.
        pump(2);
        TextView more = activity.findViewById(R.id.more);
        assertEquals(View.VISIBLE, more.getVisibility());
        assertEquals(activity.getString(R.string.string_not_data), more.getText().toString());
    }
}
