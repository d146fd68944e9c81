package com.fenlazo.ui.drawing;

import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlazo.R;
import com.fenlazo.Ui;
import com.fenlazo.module.bean.PosterSource;
import com.fenlazo.module.drawing.bean.menu.ControlMenuBean;
import com.fenlazo.module.drawing.dialog.impl.EditTextBottomDilaogFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import app.drawing.insert.TextLayerCallback;
import app.layer2.Layer;
import design.page.PageModel;

/** Shared steps of the editor tests: the editor opened on a source, a menu item or panel clicked. */
public final class Editor {

    private Editor() {
    }

    public static DrawingEditerActivity open(Intent intent) {
        return open(intent, null);
    }

    /** Opens the editor, the callbacks (if any) told of each fragment it shows from the start. */
    public static DrawingEditerActivity open(Intent intent, FragmentManager.FragmentLifecycleCallbacks callbacks) {
        Ui.agreed();
        ActivityController<DrawingEditerActivity> c = Robolectric.buildActivity(DrawingEditerActivity.class, intent);
        if (callbacks != null) c.get().getSupportFragmentManager().registerFragmentLifecycleCallbacks(callbacks, true);
        DrawingEditerActivity a = c.setup().visible().get();
        Ui.pump(2);
        return a;
    }

    /** A blank canvas of the size, open and editable. */
    public static DrawingEditerActivity blank() {
        DrawingEditerActivity a = open(new DrawingEditerActivity.Builder(RuntimeEnvironment.getApplication())
                .setSource(PosterSource.source_by_size(720, 1280)).build());
        Ui.until(() -> page(a).hasSize());
        return a;
    }

    public static PageModel page(DrawingEditerActivity a) {
        return a.presenter.getDrawingModel();
    }

    /** Adds a text layer as the add menu's text dialog does, and selects it. */
    public static Layer text(DrawingEditerActivity a, String text) {
        new TextLayerCallback(a.presenter.getDrawingView()).onResult(text);
        List<Layer> layers = page(a).getLayers();
        Layer l = layers.get(layers.size() - 1);
        select(a, l);
        return l;
    }

    public static void select(DrawingEditerActivity a, Layer l) {
        a.presenter.getDrawingViewContainer().selectLayer(l);
        Ui.pump(1);
    }

    /** Clicks the bottom menu item with the param, past the fast-click filter. */
    public static void menu(DrawingEditerActivity a, String param) {
        RecyclerView rv = a.findViewById(R.id.id_drawing_menu_recycler);
        List<Object> items = ((cn.quavatro.core.widget.adapter.recycler.GodSimpleCellRecyclerAdapter) rv.getAdapter()).getItems();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof ControlMenuBean && param.equals(((ControlMenuBean) items.get(i)).getParam())) {
                Ui.pump(7);
                a.presenter.onItemClick2(rv, null, null, i, 0, 0);
                Ui.pump(2);
                return;
            }
        }
        throw new AssertionError("no menu item " + param + " in " + items);
    }

    /** The added fragment of the type, also among the panels' pages, or null. */
    public static <T> T find(DrawingEditerActivity a, Class<T> type) {
        return find(a.getSupportFragmentManager(), type);
    }

    private static <T> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            T child = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (child != null) return child;
        }
        return null;
    }

    /** The shown fragment of the type (bottom panel, page of a panel or dialog). */
    public static <T> T panel(DrawingEditerActivity a, Class<T> type) {
        T f = find(a, type);
        assertNotNull(type.getSimpleName() + " not shown", f);
        return f;
    }

    /** A view of the panel, or of the dialog's window for a dialog. */
    public static <V extends View> V view(Fragment f, int id) {
        Dialog d = f instanceof DialogFragment ? ((DialogFragment) f).getDialog() : null;
        return d != null ? d.findViewById(id) : f.requireView().findViewById(id);
    }

    public static void click(Fragment f, int id) {
        Ui.pump(7);
        view(f, id).performClick();
        Ui.pump(2);
    }

    /** A finger tap on the list's item at the position, as CustomRecyclerView reads it. */
    public static void tapItem(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        Ui.pump(1);
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(position);
        assertNotNull("item " + position + " not laid out", h);
        float x = h.itemView.getLeft() + h.itemView.getWidth() / 2f, y = h.itemView.getTop() + h.itemView.getHeight() / 2f;
        Ui.pump(7);
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Ui.pump(2);
    }

    /** Types the text into the shown text dialog and presses done. */
    public static void type(DrawingEditerActivity a, String text) {
        Ui.until(() -> find(a, EditTextBottomDilaogFragment.class) != null);
        EditTextBottomDilaogFragment d = find(a, EditTextBottomDilaogFragment.class);
        ((EditText) view(d, R.id.editText)).setText(text);
        click(d, R.id.done);
    }

    public static void clickTag(Fragment f, String tag) {
        Ui.pump(7);
        f.requireView().findViewWithTag(tag).performClick();
        Ui.pump(2);
    }
}
