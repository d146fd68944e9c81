package com.fenlazo.module.drawing.fragment.common;

import static org.junit.Assert.assertEquals;

import com.fenlazo.R;
import com.fenlazo.Ui;
import com.fenlazo.ui.drawing.DrawingEditerActivity;
import com.fenlazo.ui.drawing.Editor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.poster.db.PosterDatabase;

/** Canvas attributes: the name, and saving to my works from the panel (job 28). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingAttributeFragmentTest {

    @After
    public void release() {
        PosterDatabase.release();
    }

    @Test
    public void namesAndSavesTheCanvas() {
        DrawingEditerActivity a = Editor.blank();
        Editor.text(a, "Body");
        Editor.select(a, null);
        Editor.menu(a, "drawing_attribute");
        Editor.click(Editor.panel(a, DrawingAttributeFragment.class), R.id.id_edit_name);
        Editor.type(a, "Fair");
        assertEquals("Fair", Editor.page(a).getName());

        Editor.click(Editor.panel(a, DrawingAttributeFragment.class), R.id.id_save_works);
        Ui.until(() -> PosterDatabase.getInstance().listWorks(0, 1, null, 20, 0).size() == 1);
        long id = PosterDatabase.getInstance().listWorks(0, 1, null, 20, 0).get(0).getId();
        assertEquals(true, PosterDatabase.getInstance().getWorkData(id).contains("Fair"));
    }
}
