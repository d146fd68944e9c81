/*
 * Drives the main screen's home tab, served by the test server, and checks where each row leads.
 * Setup opens the main activity and waits until the tab's adapter holds four rows and its list is
 * laid out, so rows can be found by position: 0 the banner, 1 the new-size entry, 2 the gallery
 * entry, 3 a bucket of covers. Each test taps a row through Ui and reads back the intent it
 * starts, mostly the editor's PosterSource extra. Taps repeated within one test are spaced by
 * Ui.pump so the click filter lets them through.
 */
package com.fenlazo.ui.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlazo.R;
import com.fenlazo.TestServer;
import com.fenlazo.Ui;
import com.fenlazo.module.bean.PosterSource;
import com.fenlazo.module.drawing.dialog.DrawingSizeDialogFragment;
import com.fenlazo.ui.common.CommonDataViewActivity;
import com.fenlazo.ui.drawing.DrawingEditerActivity;
import com.fenlazo.ui.main.MainViewActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.quavatro.core.bean.banner.BannerBean;
import cn.quavatro.core.widget.indicator.WormIndicatorView;

/** The home tab's banner, menus and buckets, and a new poster from a size or a gallery image. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /**
     * Serves the home data the tab loads during setup.
     */
    @Rule public TestServer server = new TestServer();

    private MainViewActivity main;
    private RecyclerView list;

    @Before
    public void home() {
        Ui.agreed();
        main = Ui.open(MainViewActivity.class, new Intent(Intent.ACTION_MAIN));
        HomeFragment home = Ui.fragment(main, HomeFragment.class);
        // Both conditions are needed: four rows from the server, and a nonzero list height,
        // without which findViewByPosition finds no views.
        Ui.until(() -> home.adapter.getItems().size() == 4 && home.getView().findViewById(R.id.recycler).getHeight() > 0);
        list = home.getView().findViewById(R.id.recycler);
        Ui.pump(2);
    }

    /**
     * Reads the "source" extra of the editor intent the main activity started last.
     */
    private PosterSource editorSource() {
        return (PosterSource) Ui.started(main, DrawingEditerActivity.class).getSerializableExtra("source");
    }

    @Test
    public void bucketCoverOpensEditorAndMoreOpensList() {
        assertTrue(Ui.fragment(main, HomeFragment.class).adapter.getItems().get(0) instanceof BannerBean);
        // The banner's page indicator; asking it for 8 pages must make it wider than it was for
        // the server's banner count.
        WormIndicatorView dots = list.getLayoutManager().findViewByPosition(0).findViewById(R.id.indicator);
        int width = dots.getWidth();
        dots.setPageInfo(8, 0); // a rebind with more pages
        Ui.pump(2);
        assertTrue(dots.getWidth() > width);
        // The bucket row holds its own horizontal list of covers; its second cover carries poster
        // id 2, which reaches the editor as a source of type "tid".
        View bucket = list.getLayoutManager().findViewByPosition(3);
        RecyclerView covers = bucket.findViewById(R.id.recycler);
        Ui.tap(main, covers.getChildAt(1));
        PosterSource source = editorSource();
        assertEquals(2, source.getId());
        assertEquals("tid", source.getType());

        Ui.pump(20); // past the repeat-click filter
        Ui.tap(main, bucket.findViewById(R.id.more));
        Intent more = Ui.started(main, CommonDataViewActivity.class);
        // "Featured" is the bucket's title, passed on to the list screen it opens.
        assertEquals("Featured", more.getStringExtra("title"));
    }

    @Test
    public void sizeDialogStartsEditorWithTheSize() {
        // Row 1 opens the size dialog; choosing the custom size shows its width and height fields.
        Ui.tap(main, list.getLayoutManager().findViewByPosition(1));
        DrawingSizeDialogFragment dialog = Ui.fragment(main, DrawingSizeDialogFragment.class);
        View view = dialog.getView();
        view.findViewById(R.id.id_new_drawing_custom).performClick();
        ((EditText) view.findViewById(R.id.width)).setText("800");
        ((EditText) view.findViewById(R.id.height)).setText("600");
        view.findViewById(R.id.submit).performClick();
        Ui.pump(1);
        // The editor gets the custom size as its param, width then height joined by a comma.
        assertEquals("800,600", editorSource().getParam());

        Ui.pump(20); // past the fast-click filter
        Ui.tap(main, list.getLayoutManager().findViewByPosition(1));
        view = Ui.fragment(main, DrawingSizeDialogFragment.class).getView();
        view.findViewById(R.id.id_new_drawing_custom).performClick();
        ((EditText) view.findViewById(R.id.width)).setText("98");
        view.findViewById(R.id.submit).performClick();
        Ui.pump(1);
        assertEquals(null, shadowOf(main).getNextStartedActivity()); // too narrow: no editor
    }

    @Test
    public void galleryImageStartsEditorWithItsUri() {
        Ui.pump(20);
        // Row 2 starts the system image picker; the URI it returns reaches the editor as a source
        // of type "uri" with that URI as param.
        Ui.tap(main, list.getLayoutManager().findViewByPosition(2));
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Ui.pump(1);
        PosterSource source = editorSource();
        assertEquals("uri", source.getType());
        assertEquals("content://media/external/images/media/7", source.getParam());
    }
}
