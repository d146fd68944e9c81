package b1scratch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import app.core.AppContext;
import app.design.layer.ImageElement;
import app.design.layer.QrCodeElement;
import app.drawing.insert.TextLayerCallback;
import app.layer2.Layer;
import app.layer2.LayerUtils;
import app.layer2.TextPresenter;
import app.style.CropRect;
import com.fenlazo.module.bean.PosterSource;
import com.fenlazo.module.drawing.bean.menu.ControlMenuBean;
import com.fenlazo.ui.drawing.DrawingEditerActivity;
import design.page.PageModel;

// scratch (helper b1): opens the editor on a blank canvas and works its layer menus; to be removed
@org.robolectric.annotation.Config(application = com.fenlazo.App.class)
@RunWith(RobolectricTestRunner.class)
public class B1EditorTest {
    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    List<String> clickAll(DrawingEditerActivity a, Runnable mode) throws Exception {
        List<String> out = new ArrayList<>();
        mode.run(); idle();
        RecyclerView rv = a.findViewById(com.fenlazo.R.id.id_drawing_menu_recycler);
        int n = rv.getAdapter().getItemCount();
        for (int i = 0; i < n; i++) {
            mode.run(); idle();
            Object cell = ((cn.quavatro.core.widget.adapter.recycler.GodSimpleCellRecyclerAdapter) rv.getAdapter()).getItems().get(i);
            String p = cell instanceof ControlMenuBean ? ((ControlMenuBean) cell).getParam() : String.valueOf(cell);
            Thread.sleep(320);
            try {
                a.presenter.onItemClick2(rv, null, null, i, 0, 0);
                idle();
                out.add(p + ":ok");
            } catch (Throwable t) {
                Throwable c = t; while (c.getCause() != null) c = c.getCause();
                out.add(p + ":FAIL " + c);
                t.printStackTrace();
            }
            a.getSupportFragmentManager().popBackStackImmediate(null, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
            idle();
        }
        return out;
    }

    @Test
    public void editor() throws Exception {
        AppContext.attach(RuntimeEnvironment.getApplication());
        Intent intent = new DrawingEditerActivity.Builder(RuntimeEnvironment.getApplication())
                .setSource(PosterSource.source_by_size(720, 1280)).build();
        ActivityController<DrawingEditerActivity> c = Robolectric.buildActivity(DrawingEditerActivity.class, intent).setup();
        DrawingEditerActivity a = c.get();
        PageModel page = null;
        for (int i = 0; i < 100; i++) {
            idle();
            page = a.presenter == null ? null : a.presenter.getDrawingModel();
            if (page != null && page.hasSize()) break;
            Thread.sleep(50);
        }
        assertTrue(page.hasSize());
        new TextLayerCallback(a.presenter.getDrawingView()).onResult("Hello");
        idle();
        final Layer text = page.getLayers().get(0);
        assertTrue(text instanceof TextPresenter);
        ImageElement ie = ImageElement.create(720, 1280, "", 1f, new CropRect(0, 0, 1, 1), 0.3f);
        final Layer image = LayerUtils.createController(ie);
        QrCodeElement qe = new QrCodeElement();
        qe.resize(10, 10, 200, 200);
        qe.setVal("abc");
        final Layer qr = LayerUtils.createController(qe);
        page.insertLayers(-1, image, qr);
        idle();
        assertEquals(3, page.getLayerCount());
        final PageModel pg = page;
        System.out.println("B1 common " + clickAll(a, () -> a.presenter.showCommonMenu()));
        System.out.println("B1 add " + clickAll(a, () -> a.presenter.showAddLayerMenu()));
        System.out.println("B1 background " + clickAll(a, () -> a.presenter.showBackgroundMenu(true)));
        for (Layer l : new Layer[]{text, image, qr}) {
            System.out.println("B1 " + l.getClass().getSimpleName() + " " + clickAll(a, () -> {
                if (!pg.getLayers().contains(l)) pg.insertLayers(-1, l);
                a.presenter.getDrawingViewContainer().selectLayer(l);
            }));
        }
        final app.design.layer.ShapeElement se = app.design.layer.ShapeElement.create(720, 1280, "", 1f, 0.3f);
        final Layer shape = LayerUtils.createController(se);
        System.out.println("B1 " + shape.getClass().getSimpleName() + " " + clickAll(a, () -> {
            if (!pg.getLayers().contains(shape)) pg.insertLayers(-1, shape);
            a.presenter.getDrawingViewContainer().selectLayer(shape);
        }));
        System.out.println("B1 multi " + clickAll(a, () -> {
            for (Layer l : new Layer[]{text, qr}) if (!pg.getLayers().contains(l)) pg.insertLayers(-1, l);
            List<Layer> two = new ArrayList<>(); two.add(text); two.add(qr);
            a.presenter.getDrawingViewContainer().selectLayer(LayerUtils.combineControllers(two));
        }));
        int before = pg.getLayerCount();
        Layer g = null;
        for (Layer l : pg.getLayers()) if (l instanceof app.layer2.GroupLayer) g = l;
        System.out.println("B1 after group: count " + before + " group " + g);
        if (g instanceof app.layer2.GroupLayer) {
            final Layer grp = g;
            System.out.println("B1 group " + clickAll(a, () -> {
                if (!pg.getLayers().contains(grp)) { pg.insertLayers(-1, grp); }
                a.presenter.getDrawingViewContainer().selectLayer(grp);
            }));
            System.out.println("B1 after ungroup: count " + pg.getLayerCount());
        }
        a.presenter.showLayerPopup();
        idle();
        a.findViewById(com.fenlazo.R.id.id_export).performClick();
        for (int i = 0; i < 40; i++) { idle(); Thread.sleep(50); }
        System.out.println("B1 layers at end " + page.getLayerCount() + " changed " + page.hasChanged());
        java.util.HashMap<String, java.io.Serializable> state = new java.util.HashMap<>();
        assertTrue(a.presenter.onRestoreState(state));
        app.drawing.exception.DrawingExceptionStore.saveExceptionData(state);
        assertTrue(app.drawing.exception.DrawingExceptionStore.getExceptionStore().contains("drawing_exception_storage"));
        Intent again = new DrawingEditerActivity.Builder(RuntimeEnvironment.getApplication()).setException().build();
        DrawingEditerActivity b = Robolectric.buildActivity(DrawingEditerActivity.class, again).setup().get();
        for (int i = 0; i < 100; i++) {
            idle();
            if (b.presenter.getDrawingModel().getLayerCount() > 0) break;
            Thread.sleep(50);
        }
        System.out.println("B1 restored layers " + b.presenter.getDrawingModel().getLayerCount() + " of " + page.getLayerCount());
        c.pause().stop().destroy();
    }
}
