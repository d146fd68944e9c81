/*
 * Hands a freshly written PNG to PosterExportObserver and follows what it starts: a container
 * activity showing the poster, then the view action for the image and the chooser for sharing it.
 * The view and send intents must carry the same URI. That URI must open through the content
 * resolver to the written image, 80 px high.
 */
package com.fenlazo.ui.common.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenlazo.App;
import com.fenlazo.R;
import com.fenlazo.ui.common.FragmentContainerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import app.ui.export.PosterExportObserver;
import cn.quavatro.core.widget.CustomRecyclerView;
import io.reactivex.Observable;

/** The export screen: an exported image handed to PosterExportObserver, shown, viewed and shared. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class PosterExportFragmentTest {

    @Test
    public void exportedImageShownViewedAndShared() throws Exception {
        File file = new File(Files.createTempDirectory("export").toFile(), "poster.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 60 × 80 bitmap gives the image a height the check below can recognise after the
            // round trip.
            Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // just emits the one file and then completes; the observer starts the export screen from
        // the application, so the intent is read there.
        Observable.just(file).subscribe(new PosterExportObserver());
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent screen = app.getNextStartedActivity();
        assertEquals(FragmentContainerActivity.class.getName(), screen.getComponent().getClassName());

        FragmentContainerActivity activity = Robolectric.buildActivity(FragmentContainerActivity.class, screen).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ImageView poster = (ImageView) ((ViewGroup) activity.findViewById(R.id.id_poster_container)).getChildAt(0);
        // The poster loads asynchronously, so the looper is idled every 100 ms for up to 30 tries,
        // about 3 s.
        for (int i = 0; i < 30 && poster.getDrawable() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(poster.getDrawable());

        // Waits in real time, not looper time, before the preview click.
        Thread.sleep(400);
        activity.findViewById(R.id.preview).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
        Uri shown = view.getData();
        // Decoding the shared URI and finding a height of 80 shows that it resolves to the written
        // file.
        assertEquals(80, BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(shown)).getHeight());

        // the last share item: "more", the system chooser with the same image
        CustomRecyclerView recycler = activity.findViewById(R.id.recycler);
        // After a real pause, the first fragment is cast to the list's click listener and given
        // the last position directly, with no touch involved.
        Thread.sleep(400);
        ((CustomRecyclerView.OnItemClickListener) activity.getSupportFragmentManager().getFragments().get(0))
                .onItemClick2(recycler, null, null, recycler.getAdapter().getItemCount() - 1, 0, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The send intent streams the very URI the view intent showed.
        assertEquals(shown, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
