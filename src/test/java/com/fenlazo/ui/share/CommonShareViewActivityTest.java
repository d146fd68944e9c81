package com.fenlazo.ui.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.fenlazo.App;
import com.fenlazo.R;
import com.fenlazo.TestServer;
import com.fenlazo.ui.adapter.PosterCardFillerAdapter;
import com.fenlazo.ui.dialog.share.ShareBottomDialogFragment;
import com.google.gson.JsonArray;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import app.design.layer.ImageElement;
import app.poster.db.PosterDatabase;

/** Share cards from Android's share intent: the cards show the shared image, download and share (job 19). */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class CommonShareViewActivityTest {

    @Rule
    public TestServer server = new TestServer();

    private static void pump(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void sharedImageCardsDownloadAndShare() throws Exception {
        PosterDatabase.release();
        JsonArray templates = server.server.get("templates").getAsJsonArray();
        templates.get(0).getAsJsonObject().getAsJsonObject("data").getAsJsonArray("l").get(0).getAsJsonObject().addProperty("p", "image");
        server.server.put("templates", templates);
        File image = new File(Files.createTempDirectory("shared").toFile(), "shared.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
        CommonShareViewActivity activity = Robolectric.buildActivity(CommonShareViewActivity.class, send).setup().get();
        ViewPager2 pager = activity.findViewById(R.id.viewPager);
        for (int i = 0; i < 100 && pager.getAdapter().getItemCount() == 0; i++) pump(1);
        assertEquals(2, pager.getAdapter().getItemCount());
        ImageElement photo = (ImageElement) ((PosterCardFillerAdapter) pager.getAdapter()).loadDrawing(0).blockingFirst().getLayers().get(0);
        assertEquals(Uri.fromFile(image).toString(), photo.getUri());

        pump(10);
        activity.findViewById(R.id.id_btn_download).performClick();
        pump(40);
        Intent export = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.fenlazo.ui.common.FragmentContainerActivity", export.getComponent().getClassName());

        pump(4);
        activity.findViewById(R.id.id_btn_share).performClick();
        pump(40);
        boolean shown = false;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            shown |= fragment instanceof ShareBottomDialogFragment;
        }
        assertTrue(shown);
    }
}
