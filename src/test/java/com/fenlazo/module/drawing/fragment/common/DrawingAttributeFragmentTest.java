/*
 * Works through the canvas attribute panel of a blank editor. It renames the page, tries one
 * rejected and one accepted size, sets the date parameter and saves to the works database. Each
 * step reads the page back through Editor. The last step checks that leaving right after a save
 * finishes the activity without a confirm dialog.
 */
package com.fenlazo.module.drawing.fragment.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.fenlazo.R;
import com.fenlazo.Ui;
import com.fenlazo.module.drawing.dialog.DrawingSizeDialogFragment;
import com.fenlazo.module.drawing.dialog.impl.DatePickerBottomDialogFragment;
import com.fenlazo.ui.dialog.common.ConfirmDialogFragment;
import com.fenlazo.ui.drawing.DrawingEditerActivity;
import com.fenlazo.ui.drawing.Editor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import app.poster.db.PosterDatabase;

/** Canvas attributes: name, size (at least 99 px a side), date parameter, and saving to my works. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingAttributeFragmentTest {

    @After
    public void release() {
        // The database is a singleton, so releasing it keeps one test's saved works out of the
        // next.
        PosterDatabase.release();
    }

    @Test
    public void namesResizesDatesAndSavesTheCanvas() {
        DrawingEditerActivity a = Editor.blank();
        Editor.text(a, "Body");
        Editor.select(a, null);
        Editor.menu(a, "drawing_attribute");
        Editor.click(Editor.panel(a, DrawingAttributeFragment.class), R.id.id_edit_name);
        Editor.type(a, "Fair");
        assertEquals("Fair", Editor.page(a).getName());

        DrawingAttributeFragment panel = Editor.panel(a, DrawingAttributeFragment.class);
        Editor.click(panel, R.id.id_edit_size);
        DrawingSizeDialogFragment size = Editor.panel(a, DrawingSizeDialogFragment.class);
        ((EditText) Editor.view(size, R.id.width)).setText("1000");
        ((EditText) Editor.view(size, R.id.height)).setText("98");
        Editor.click(size, R.id.submit);
        assertTrue(ShadowToast.showedToast("高度不能小于99px"));
        // A height of 98 is one below the minimum, so a toast is shown and the page keeps its
        // height of 1280.
        assertEquals(1280, Editor.page(a).getHeight());
        ((EditText) Editor.view(size, R.id.height)).setText("1000");
        Editor.click(size, R.id.submit);
        assertEquals(1000, Editor.page(a).getWidth());
        // At 1000 × 1000 both sides pass the 99 px floor, and both are applied.
        assertEquals(1000, Editor.page(a).getHeight());

        Editor.click(panel, R.id.id_edit_param_time);
        Editor.click(Editor.panel(a, DatePickerBottomDialogFragment.class), R.id.done);
        // Confirming the date picker without changing it still stores a timestamp parameter.
        assertNotNull(Editor.page(a).getParam("timestamp"));

        Editor.click(Editor.panel(a, DrawingAttributeFragment.class), R.id.id_save_works);
        // Saving is asynchronous, so the list of works is polled until the one save appears.
        Ui.until(() -> PosterDatabase.getInstance().listWorks(0, 1, null, 20, 0).size() == 1);
        long id = PosterDatabase.getInstance().listWorks(0, 1, null, 20, 0).get(0).getId();
        // The stored page data holds the name typed earlier.
        assertEquals(true, PosterDatabase.getInstance().getWorkData(id).contains("Fair"));
        Ui.pump(4);
        a.onBackPressed();
        Ui.pump(2);
        assertNull("no prompt right after a save", Editor.find(a, ConfirmDialogFragment.class));
        assertTrue(a.isFinishing());
    }
}
