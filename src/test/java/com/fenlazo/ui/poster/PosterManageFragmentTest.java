/*
 * Drives the moderation screens of templates and elements against the test server. open builds the
 * shared fragment container around a SelectViewFragment bound to a pending list such as
 * "template_storage_10", then waits for it to load. Tests either reject the selected items through
 * onItemAction, or open an item in the editor through edit, submit it, and feed the editor's
 * result back through onActivityResult. They check both the adapter and the records the server
 * stores.
 */
package com.fenlazo.ui.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlazo.App;
import com.fenlazo.R;
import com.fenlazo.Ui;
import com.fenlazo.module.bean.PosterBean;
import com.fenlazo.module.bean.ElementBean;
import com.fenlazo.module.dataview.SelectCellRecyclerAdapter;
import com.fenlazo.ui.common.FragmentContainerActivity;
import com.fenlazo.ui.common.select.SelectViewFragment;
import com.fenlazo.ui.dialog.common.ConfirmDialogFragment;
import com.fenlazo.ui.drawing.DrawingEditerActivity;
import com.fenlazo.ui.drawing.Editor;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.list.PosterListController;
import com.fenlazo.TestServer;

/** Template and element moderation: the pending lists, opening one, submitting its edit, and a batch reject. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class PosterManageFragmentTest {

    /**
     * Holds the "templates" and "elements" records the screens load and update; tests read them
     * back to see what was stored.
     */
    @Rule
    public TestServer server = new TestServer();

    @Before
    public void start() throws Exception {
    }

    /**
     * Each round sleeps 100 ms and then drains the main looper, so pump(30) allows about 3 s.
     */
    private static void pump(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The moderation list of the fragment's type, loaded in its screen. */
    private static FragmentContainerActivity open(Class<? extends SelectViewFragment> type, String list) throws InterruptedException {
        // The list key picks the pending list, for example "template_storage_10"; the fragment
        // class is built inside the container.
        Intent intent = FragmentContainerActivity.createIntent(RuntimeEnvironment.getApplication(), type, SelectViewFragment.createArguments(list, true));
        FragmentContainerActivity activity = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
        pump(30);
        return activity;
    }

    /**
     * Returns the adapter position of the first item of the type, or getItemCount() when there is
     * none.
     */
    private static int first(SelectCellRecyclerAdapter adapter, Class<?> type) {
        int position = 0;
        while (position < adapter.getItemCount() && !type.isInstance(adapter.getItem(position))) position++;
        return position;
    }

    /**
     * Counts the PosterBean items; other rows of the list are not counted.
     */
    private static int posters(SelectCellRecyclerAdapter adapter) {
        int count = 0;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i) instanceof PosterBean) count++;
        }
        return count;
    }

    @Test
    public void pendingListAndReject() throws Exception {
        FragmentContainerActivity activity = open(PosterManageFragment.class, "template_storage_10");
        PosterManageFragment fragment = Ui.fragment(activity, PosterManageFragment.class);
        SelectCellRecyclerAdapter adapter = fragment.getPresenter().getAdapter();
        assertEquals(1, posters(adapter));

        int position = first(adapter, PosterBean.class);
        // A reject needs a selection: select mode on, then the item selected.
        adapter.setSelectMode(true);
        adapter.setItemSelected(position, true);
        // onItemAction picks the action by the view's tag, so a bare view tagged "status_yourself"
        // acts as the reject button.
        View reject = new View(activity);
        reject.setTag("status_yourself");
        fragment.onItemAction(adapter, reject);
        pump(30);
        // After the server answers, the rejected poster is gone from the list.
        assertEquals(0, posters(adapter));
    }

    /** Opens the pending item at the position in the editor as a tap does, and adds a text to it. */
    private static DrawingEditerActivity edit(FragmentContainerActivity activity, SelectViewFragment fragment, int position) {
        PosterListController list = fragment.getPresenter();
        RecyclerView recycler = (RecyclerView) list.getContentView();
        // Calls the click handler as a tap would, with the list, its view holder at the position
        // and no touch point (-1, -1); the editor is then built from the intent started for a
        // result.
        fragment.onItemClicked(list.getAdapter(), recycler, null, recycler.findViewHolderForAdapterPosition(position), position, -1, -1);
        DrawingEditerActivity editor = Editor.open(shadowOf(activity).getNextStartedActivityForResult().intent);
        // Waits until the editor's page has a size before adding text to it.
        Ui.until(() -> Editor.page(editor).hasSize());
        Editor.text(editor, "Reviewed");
        return editor;
    }

    @Test
    public void editedTemplateIsPublishedAndLeavesThePendingList() throws Exception {
        FragmentContainerActivity activity = open(PosterManageFragment.class, "template_storage_10");
        PosterManageFragment fragment = Ui.fragment(activity, PosterManageFragment.class);
        SelectCellRecyclerAdapter adapter = fragment.getPresenter().getAdapter();
        DrawingEditerActivity editor = edit(activity, fragment, first(adapter, PosterBean.class));
        // the editor's done button submits the changes
        Ui.pump(7);
        // The export button of the editor submits the edited template.
        editor.findViewById(R.id.id_export).performClick();
        Ui.until(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Intent result = shadowOf(editor).getResultIntent();
        // The result names template 4 with status 12, while the server's fourth record, index 3,
        // now stores status 0 and the added text.
        assertEquals(4, result.getLongExtra("id", -1));
        assertEquals(12, result.getIntExtra("status", -1));
        JsonObject record = server.server.get("templates").getAsJsonArray().get(3).getAsJsonObject();
        assertEquals(0, record.get("status").getAsInt());
        assertTrue(record.toString().contains("Reviewed"));

        // Passing the result back removes the template from the pending list.
        fragment.onActivityResult(PosterManageFragment.REQUEST_EDIT_POSTER, Activity.RESULT_OK, result);
        assertEquals(0, posters(adapter));
    }

    @Test
    public void editedElementIsPublishedFromTheClosePrompt() throws Exception {
        // Gives the first element status 10 so it appears in "element_storage_10".
        server.server.get("elements").getAsJsonArray().get(0).getAsJsonObject().addProperty("status", 10);
        FragmentContainerActivity activity = open(ElementManageFragment.class, "element_storage_10");
        ElementManageFragment fragment = Ui.fragment(activity, ElementManageFragment.class);
        SelectCellRecyclerAdapter adapter = fragment.getPresenter().getAdapter();
        DrawingEditerActivity editor = edit(activity, fragment, first(adapter, ElementBean.class));
        // leaving with changes asks "Submit the changes?"; submit publishes them
        editor.findViewById(R.id.back).performClick();
        Ui.pump(2);
        // Submit in the confirm panel publishes the changes and finishes the editor.
        Editor.click(Editor.panel(editor, ConfirmDialogFragment.class), R.id.submit);
        Ui.until(editor::isFinishing);
        Intent result = shadowOf(editor).getResultIntent();
        // The result names element 2001 with status 12; the server record stores status 0 and the
        // added text.
        assertEquals(2001, result.getLongExtra("id", -1));
        assertEquals(12, result.getIntExtra("status", -1));
        JsonObject record = server.server.get("elements").getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(0, record.get("status").getAsInt());
        assertTrue(record.toString().contains("Reviewed"));

        // After the result is passed back, no element is left in the list.
        fragment.onActivityResult(ElementManageFragment.REQUEST_EDIT_ELEMENT, Activity.RESULT_OK, result);
        for (int i = 0; i < adapter.getItemCount(); i++) assertFalse(adapter.getItem(i) instanceof ElementBean);
    }

    @Test
    public void pendingElementsAndReject() throws Exception {
        server.server.get("elements").getAsJsonArray().get(0).getAsJsonObject().addProperty("status", 10);
        FragmentContainerActivity activity = open(ElementManageFragment.class, "element_storage_10");
        ElementManageFragment fragment = Ui.fragment(activity, ElementManageFragment.class);
        SelectCellRecyclerAdapter adapter = fragment.getPresenter().getAdapter();
        int position = first(adapter, ElementBean.class);
        // The pending element is the server's first, id 2001.
        assertEquals(2001, ((ElementBean) adapter.getItem(position)).getId());

        adapter.setSelectMode(true);
        adapter.setItemSelected(position, true);
        View reject = new View(activity);
        reject.setTag("status_yourself");
        fragment.onItemAction(adapter, reject);
        pump(30);
        // The rejected element is stored with status 1 and leaves the list.
        assertEquals(1, server.server.get("elements").getAsJsonArray().get(0).getAsJsonObject().get("status").getAsInt());
        for (int i = 0; i < adapter.getItemCount(); i++) assertFalse(adapter.getItem(i) instanceof ElementBean);
    }
}
