/*
 * Drives the editor's layer manager popup under Robolectric. Each test builds a blank editor with
 * text layers and opens the popup from the toolbar button. It then taps rows and bottom buttons
 * and checks the resulting PageModel. The UI is pumped around every interaction so that queued
 * layout and click handlers run before the assertions.
 */
package app.layer.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlazo.R;
import com.fenlazo.Ui;
import com.fenlazo.ui.drawing.DrawingEditerActivity;
import com.fenlazo.ui.drawing.Editor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;

import app.layer2.GroupLayer;
import app.layer2.Layer;
import design.page.PageModel;

/** The layer manager window: select, reorder, group and ungroup, lock, hide and delete. */
@RunWith(RobolectricTestRunner.class)
public class LayerManagerWindowTest {

    /**
     * The pump before the click lets the popup lay out its views, and the pump after lets any work
     * the click posted run.
     */
    private static void click(View root, int id) {
        Ui.pump(7);
        root.findViewById(id).performClick();
        Ui.pump(1);
    }

    private static View open(DrawingEditerActivity a) throws Exception {
        Ui.pump(7);
        a.findViewById(R.id.id_layer_manage).performClick();
        Ui.pump(2);
        // The popup is held in a private presenter field named "popup". Asserting isShowing
        // confirms the toolbar click opened it before its content view is used.
        Field popup = a.presenter.getClass().getDeclaredField("popup");
        popup.setAccessible(true);
        LayerManagerWindow window = (LayerManagerWindow) popup.get(a.presenter);
        assertTrue(window.isShowing());
        return window.getContentView();
    }

    @Test
    public void selectsReordersGroupsAndUngroups() throws Exception {
        DrawingEditerActivity a = Editor.blank();
        PageModel page = Editor.page(a);
        Layer one = Editor.text(a, "One"), two = Editor.text(a, "Two"), three = Editor.text(a, "Three");
        Editor.select(a, null);
        View root = open(a);
        RecyclerView rows = root.findViewById(R.id.recycler);
        // Rows list the layers newest first: [one, two, three] shows as three, two, one. So row 2
        // is layer one.
        Editor.tapItem(rows, 2);
        assertSame(one, a.presenter.getSelectedLayer());

        ((LayerAdapter) rows.getAdapter()).moveLayer(0, 1);
        assertEquals(Arrays.asList(one, three, two), page.getLayers());

        click(root, R.id.bottom_menu_back);
        // After the move the rows read two, three, one. Tapping rows 0 and 1 picks two and three,
        // so grouping leaves one plus a group at index 1.
        Editor.tapItem(rows, 0);
        Editor.tapItem(rows, 1);
        click(root, R.id.id_btn_group);
        assertEquals(2, page.getLayerCount());
        assertTrue(((GroupLayer) page.getLayers().get(1)).hasLayer(two));
        // A second click on the same button splits the group, bringing the count back to three.
        click(root, R.id.id_btn_group);
        assertEquals(3, page.getLayerCount());
    }

    @Test
    public void locksHidesAndDeletes() throws Exception {
        DrawingEditerActivity a = Editor.blank();
        PageModel page = Editor.page(a);
        Editor.text(a, "One");
        Layer l = Editor.text(a, "Two");
        View root = open(a);
        // These buttons act on l, the last text added. Lock toggles, so the second click clears
        // it.
        click(root, R.id.id_btn_lock);
        assertTrue(l.getContent().isLock());
        click(root, R.id.id_btn_lock);
        assertFalse(l.getContent().isLock());
        click(root, R.id.id_btn_visible);
        assertFalse(l.getContent().isVisible());
        click(root, R.id.id_btn_delete);
        assertEquals(1, page.getLayerCount());
        assertFalse(page.containsLayer(l));
    }
}
