package b1scratch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.AppContext;
import app.drawing.insert.TextLayerCallback;
import app.layer2.Layer;
import cn.quavatro.drawing.DrawingView;
import cn.quavatro.drawing.DrawingViewContainer;
import com.fenlazo.module.bean.PosterSource;
import com.fenlazo.ui.drawing.DrawingEditerActivity;
import design.page.PageModel;

// scratch (helper b1): tap selects a layer and a drag moves it; to be removed
@RunWith(RobolectricTestRunner.class)
public class B1TouchTest {
    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    static void send(View v, int action, float x, float y, long down) {
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
        idle();
    }

    @Test
    public void tapAndDrag() throws Exception {
        AppContext.attach(RuntimeEnvironment.getApplication());
        Intent intent = new DrawingEditerActivity.Builder(RuntimeEnvironment.getApplication())
                .setSource(PosterSource.source_by_size(720, 1280)).build();
        DrawingEditerActivity a = Robolectric.buildActivity(DrawingEditerActivity.class, intent).setup().visible().get();
        PageModel page = null;
        for (int i = 0; i < 100; i++) {
            idle();
            page = a.presenter.getDrawingModel();
            if (page.hasSize()) break;
            Thread.sleep(50);
        }
        new TextLayerCallback(a.presenter.getDrawingView()).onResult("Hello");
        idle();
        Layer l = page.getLayers().get(0);
        DrawingView dv = a.presenter.getDrawingView();
        DrawingViewContainer dc = a.presenter.getDrawingViewContainer();
        System.out.println("B1 sizes container " + dc.getWidth() + "x" + dc.getHeight() + " view " + dv.getWidth() + "x" + dv.getHeight() + " scale " + dv.getScaleX() + " page scale " + page.getScale());
        int[] dl = new int[2], cl = new int[2];
        dv.getLocationOnScreen(dl);
        dc.getLocationOnScreen(cl);
        float s = dv.getScaleX();
        float px = (l.getContent().getX() + l.getContent().getW() / 2) * page.getScale();
        float py = (l.getContent().getY() + l.getContent().getH() / 2) * page.getScale();
        float rx = dl[0] + dv.getWidth() * s / 2 + (px - dv.getWidth() / 2f) * s;
        float ry = dl[1] + dv.getHeight() * s / 2 + (py - dv.getHeight() / 2f) * s;
        float x = rx - cl[0], y = ry - cl[1];
        long t = SystemClock.uptimeMillis();
        send(dc, MotionEvent.ACTION_DOWN, x, y, t);
        send(dc, MotionEvent.ACTION_UP, x, y, t);
        System.out.println("B1 selected after tap: " + (a.presenter.getSelectedLayer() == l));
        float x0 = l.getContent().getX();
        t = SystemClock.uptimeMillis();
        send(dc, MotionEvent.ACTION_DOWN, x, y, t);
        for (int i = 1; i <= 5; i++) send(dc, MotionEvent.ACTION_MOVE, x + i * 10, y, t);
        send(dc, MotionEvent.ACTION_UP, x + 50, y, t);
        System.out.println("B1 dragged by " + (l.getContent().getX() - x0) + " (view scale " + s + ")");
    }
}
