/*
 * Drives the drawing editor with synthetic MotionEvents under Robolectric's native graphics mode,
 * so view sizes and positions come from real layout. centre maps a layer's page coordinates to
 * screen points through the drawing view's screen offset and the page scale. drag sends one finger
 * down, five moves and up, and pinch sends two fingers spreading evenly about the view's centre.
 * Each event is paired with a main-loop pump so the handlers' posted work runs between events. The
 * tests cover tapping, dragging, handle zoom and rotate, the canvas pinch limit, panning without a
 * control view, locking, key nudges, region select, and group and ungroup.
 */
package cn.quavatro.drawing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.fenlazo.R;
import com.fenlazo.Ui;
import com.fenlazo.module.drawing.fragment.layer.LayerPositionFragment;
import com.fenlazo.ui.drawing.DrawingEditerActivity;
import com.fenlazo.ui.drawing.Editor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.layer2.GroupLayer;
import app.layer2.Layer;
import design.page.PageModel;

/** Selecting, moving, rotating, zooming, locking and nudging a layer; pinch zoom of the canvas; region multi-select, group and ungroup. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingViewContainerTest {

    /** The layer's centre on the screen. */
    private static float[] centre(DrawingEditerActivity a, Layer l) {
        // The drawing view's top-left corner on the screen; scaled page coordinates are added to
        // it.
        int[] dl = new int[2];
        a.presenter.getDrawingView().getLocationOnScreen(dl);
        float s = Editor.page(a).getScale();
        // Example: at scale 0.5, a layer at x 100 with width 200 has its centre (100 + 100) * 0.5
        // = 100 pixels right of the view's left edge.
        return new float[]{dl[0] + (l.getContent().getX() + l.getContent().getW() / 2) * s,
                dl[1] + (l.getContent().getY() + l.getContent().getH() / 2) * s};
    }

    /** The view's centre on the screen. */
    private static float[] centre(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        return new float[]{at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f};
    }

    /** A finger put down at from, moved to to in five steps and lifted. */
    private static void drag(View v, float[] from, float[] to) {
        long t = SystemClock.uptimeMillis();
        send(v, MotionEvent.ACTION_DOWN, from[0], from[1], t);
        for (int i = 1; i <= 5; i++) {
            // Step i reaches i fifths of the way, so a 50 pixel drag moves 10 pixels per event and
            // the last move lands exactly on to.
            send(v, MotionEvent.ACTION_MOVE, from[0] + (to[0] - from[0]) * i / 5, from[1] + (to[1] - from[1]) * i / 5, t);
        }
        send(v, MotionEvent.ACTION_UP, to[0], to[1], t);
    }

    private static void send(View v, int action, float x, float y, long down) {
        // Every event shares its gesture's down time, which ties the moves and the up to the same
        // press. The meta state is 0.
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(e);
        // The event is recycled after dispatch because obtain takes it from a shared pool.
        e.recycle();
        // The pump lets work posted by the event run before the next event.
        Ui.pump(1);
    }

    @Test
    public void tapSelectsDragMovesHandlesRotateAndZoom() {
        DrawingEditerActivity a = Editor.blank();
        Layer l = Editor.text(a, "Hello");
        // Selection is cleared first so the tap below is what selects the layer.
        Editor.select(a, null);
        DrawingViewContainer dc = a.presenter.getDrawingViewContainer();
        View screen = a.getWindow().getDecorView();
        float[] c = centre(a, l);
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point with no move is a tap, which selects the layer under
        // it.
        send(screen, MotionEvent.ACTION_DOWN, c[0], c[1], t);
        send(screen, MotionEvent.ACTION_UP, c[0], c[1], t);
        assertSame(l, a.presenter.getSelectedLayer());

        float x0 = l.getContent().getX();
        // x is in page units, and a 50 pixel drag is expected to move it by more than 100.
        drag(screen, c, new float[]{c[0] + 50, c[1]});
        assertTrue(l.getContent().getX() > x0 + 100);

        float w0 = l.getContent().getW();
        // The handles are found by tag inside the container. Dragging the zoom handle 40 pixels
        // down and right must widen the layer.
        float[] zoom = centre(dc.findViewWithTag("zoom"));
        drag(screen, zoom, new float[]{zoom[0] + 40, zoom[1] + 40});
        assertTrue(l.getContent().getW() > w0);

        float[] mid = centre(a, l), icon = centre(dc.findViewWithTag("rotate"));
        // The target is the handle's offset from the centre turned a quarter turn, (dx, dy) to
        // (-dy, dx). The layer must then be rotated 90 degrees, within one degree.
        drag(screen, icon, new float[]{mid[0] - (icon[1] - mid[1]), mid[1] + (icon[0] - mid[0])});
        assertEquals(90F, l.getContent().getRotation(), 1F);
    }

    /** Two fingers on the view, spread apart from one distance to another in five steps. */
    private static void pinch(View v, float from, float to) {
        long t = SystemClock.uptimeMillis();
        // Both fingers stay on the horizontal line through the view's centre, span apart.
        float cx = v.getWidth() / 2f, cy = v.getHeight() / 2f;
        fingers(v, t, MotionEvent.ACTION_DOWN, cx, cy, from, 1);
        // The second finger is pointer index 1, so its index is shifted into the action's pointer
        // index bits. The same is done when it lifts.
        fingers(v, t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, from, 2);
        for (int i = 1; i <= 5; i++) fingers(v, t, MotionEvent.ACTION_MOVE, cx, cy, from + (to - from) * i / 5, 2);
        fingers(v, t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, to, 2);
        fingers(v, t, MotionEvent.ACTION_UP, cx, cy, to, 1);
    }

    private static void fingers(View v, long down, int action, float cx, float cy, float span, int count) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // Pointer 0 sits span/2 left of the centre and pointer 1 span/2 right; with count 1
            // only the left one is sent. Example: span 200 at centre 540 puts the fingers at 440
            // and 640.
            coords[i].x = cx + (i == 0 ? -span / 2 : span / 2);
            coords[i].y = cy;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Here the pump runs before the dispatch, so the event time is taken after queued work has
        // run.
        Ui.pump(1);
        // After the coordinates come: no meta or button state, precision 1 in x and y, device 0,
        // no edge flags, source 0 and flags 0.
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void pinchZoomsTheCanvasAtMostEightTimes() {
        DrawingEditerActivity a = Editor.blank();
        View canvas = a.presenter.getDrawingView();
        // Spreading from 200 to 400 doubles the finger distance, and the canvas scale must rise
        // above 1.5.
        pinch(a.presenter.getDrawingViewContainer(), 200, 400);
        assertTrue(canvas.getScaleX() > 1.5F);
        // Three tenfold spreads from 200 to 2000 would go far past 8 with no limit, yet the scale
        // ends at exactly 8.
        for (int i = 0; i < 3; i++) pinch(a.presenter.getDrawingViewContainer(), 200, 2000);
        assertEquals(8F, canvas.getScaleX(), 0.001F);
    }

    @Test
    public void containerWithoutControlViewPansAndPinches() {
        // A bare container built in code with no editor or control view. onFinishInflate is called
        // by hand because nothing is inflated, and the single DrawingView child is the canvas.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        DrawingViewContainer dc = new DrawingViewContainer(a);
        View canvas = new DrawingView(a);
        dc.addView(canvas, new FrameLayout.LayoutParams(300, 300));
        dc.onFinishInflate();
        a.setContentView(dc);
        Ui.pump(2);
        float x0 = canvas.getTranslationX();
        // Without a control view, a one finger drag pans the canvas, so translationX grows.
        drag(dc, new float[]{100, 100}, new float[]{150, 100});
        assertTrue(canvas.getTranslationX() > x0);
        pinch(dc, 200, 400);
        assertTrue(canvas.getScaleX() > 1.5F);
    }

    @Test
    public void lockStopsDragAndKeysNudge() {
        DrawingEditerActivity a = Editor.blank();
        Layer l = Editor.text(a, "Hello");
        // The same menu item turns the lock on and later off again.
        Editor.menu(a, "layer_lock");
        assertTrue(l.getContent().isLock());
        float x0 = l.getContent().getX();
        float[] c = centre(a, l);
        drag(a.getWindow().getDecorView(), c, new float[]{c[0] + 50, c[1]});
        // A locked layer must not move at all, so the tolerance is zero.
        assertEquals(x0, l.getContent().getX(), 0F);
        Editor.menu(a, "layer_lock");
        assertFalse(l.getContent().isLock());

        Editor.menu(a, "layer_position");
        View right = Editor.view(Editor.panel(a, LayerPositionFragment.class), R.id.right_key);
        // A drag that starts and ends at the same point is a press on the right key, and it must
        // move the layer right of its first x.
        drag(right, new float[]{5, 5}, new float[]{5, 5});
        assertTrue(l.getContent().getX() > x0);
    }

    @Test
    public void regionSelectGroupsAndUngroups() {
        DrawingEditerActivity a = Editor.blank();
        PageModel page = Editor.page(a);
        Layer one = Editor.text(a, "One");
        Layer two = Editor.text(a, "Two");
        // Moving the second layer down 300 keeps the two layers apart, so the region must span
        // both to catch them.
        two.move(0, 300);
        Editor.select(a, null);
        // The region menu item is called with a null view to switch the container into select
        // mode.
        a.onMenuItemClick(null, "region");
        DrawingViewContainer dc = a.presenter.getDrawingViewContainer();
        assertTrue(dc.isSelectMode());
        // The drag runs from just inside the top-left corner to just inside the bottom-right
        // corner, covering the whole container.
        drag(dc, new float[]{1, 1}, new float[]{dc.getWidth() - 1, dc.getHeight() - 1});
        Editor.menu(a, "group");
        // Grouping replaces both layers with one GroupLayer at index 0.
        assertEquals(1, page.getLayerCount());
        GroupLayer group = (GroupLayer) page.getLayers().get(0);
        assertTrue(group.hasLayer(one) && group.hasLayer(two));

        Editor.select(a, group);
        Editor.menu(a, "ungroup");
        // Ungrouping puts back two top-level layers.
        assertEquals(2, page.getLayerCount());
    }
}
