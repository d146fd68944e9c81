package b1scratch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import app.core.AppContext;
import app.drawing.insert.TextLayerCallback;
import app.layer.manager.LayerManagerWindow;
import app.layer2.Layer;
import com.fenlazo.R;
import com.fenlazo.module.bean.PosterSource;
import com.fenlazo.ui.drawing.DrawingEditerActivity;
import design.page.PageModel;

// scratch (helper b1): the layer manager window locks, hides and deletes the selected layer; to be removed
@RunWith(RobolectricTestRunner.class)
public class B1LayerWindowTest {
    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    static void click(View root, int id) throws Exception {
        Thread.sleep(320);
        root.findViewById(id).performClick();
        idle();
    }

    @Test
    public void window() throws Exception {
        AppContext.attach(RuntimeEnvironment.getApplication());
        Intent intent = new DrawingEditerActivity.Builder(RuntimeEnvironment.getApplication())
                .setSource(PosterSource.source_by_size(720, 1280)).build();
        DrawingEditerActivity a = Robolectric.buildActivity(DrawingEditerActivity.class, intent).setup().visible().get();
        PageModel page = a.presenter.getDrawingModel();
        for (int i = 0; i < 100 && !page.hasSize(); i++) { idle(); Thread.sleep(50); }
        new TextLayerCallback(a.presenter.getDrawingView()).onResult("One");
        new TextLayerCallback(a.presenter.getDrawingView()).onResult("Two");
        idle();
        Layer l = page.getLayers().get(1);
        a.presenter.getDrawingViewContainer().selectLayer(l);
        idle();
        a.presenter.showLayerPopup();
        idle();
        Field f = a.presenter.getClass().getDeclaredField("popup");
        f.setAccessible(true);
        LayerManagerWindow w = (LayerManagerWindow) f.get(a.presenter);
        assertTrue(w.isShowing());
        View root = w.getContentView();
        click(root, R.id.id_btn_lock);
        assertTrue(l.getContent().isLock());
        click(root, R.id.id_btn_lock);
        assertFalse(l.getContent().isLock());
        click(root, R.id.id_btn_visible);
        assertFalse(l.getContent().isVisible());
        click(root, R.id.id_btn_visible);
        assertTrue(l.getContent().isVisible());
        click(root, R.id.id_btn_delete);
        assertEquals(1, page.getLayerCount());
    }
}
