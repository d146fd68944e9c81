/*
 * Hosts a required DrawingView and an optional LayerControlView, and turns raw touches into pan,
 * pinch-zoom, tap and long-press layer picking, and rubber-band multi-selection. onTouchEvent
 * routes events by pointer count: one pointer goes to the GestureDetector, two go to the
 * ScaleGestureDetector, and select mode bypasses both to drag a rectangle. Pan and zoom write
 * scale and translation straight onto the DrawingView. After each change, the control and hint
 * views are re-anchored against containerLocation, the shared on-screen origin of the padded
 * content area. When a gesture leaves the drawing too small or dragged nearly out of view, an
 * animation returns it to fitScale, the largest scale at which it fits the container. A hardware
 * layer is switched on during gestures and off afterwards, scale and translation can be saved to
 * and restored from a state map, and HintFadeRunnable fades dashed layer outlines in and out after
 * showHintBriefly.
 */
package cn.quavatro.drawing;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.cache.state.StateHandler;
import app.design.layer.TextElement;
import design.page.PageModel;
import app.image3.LayerTypeListener;
import app.layer2.GroupController;
import app.layer2.GroupLayer;
import app.layer2.Layer;
import app.layer2.LayerListener;
import app.layer2.LayerUtils;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DrawingViewContainer extends FrameLayout implements GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener, StateHandler {

    /**
     * Zoom bounds as multiples: MAX_SCALE caps the pinch scale outright, while MIN_SCALE is
     * multiplied by fitScale in onScaleEnd, so with fitScale 1.6 the drawing snaps back once it
     * falls below 0.96.
     */
    private static final float MAX_SCALE = 8F, MIN_SCALE = 0.6F;


    /**
     * Created lazily and added by HintFadeRunnable, then removed and set back to null when its
     * fade animation ends or is cancelled.
     */
    private LayerHintView layerHintView;
    private LayerControlView layerControlView;
    /**
     * Found among the inflated children by onFinishInflate; pan and zoom are applied to it as view
     * scale and translation.
     */
    private DrawingView drawingView;
    private LayerListener layerTouchListener;

    private boolean interactive = true;

    /**
     * True only when the DrawingView had no layer type at inflation, so the cache toggling
     * switches only between none and hardware and leaves alone a drawing view that started with
     * another layer type.
     */
    private boolean hardwareLayerEnabled;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;


    private float maxScale = MAX_SCALE;
    private float minScale = MIN_SCALE;
    /**
     * Largest uniform scale at which the DrawingView fits the padded container, recomputed by
     * computeFitScale; it is the target of animateScaleToFit and the base of the minimum-zoom
     * check.
     */
    private float fitScale = 1.0f;
    /**
     * Screen position of the container's padded content origin, filled by updateOffsets and passed
     * as the reference point to the control and hint views.
     */
    private final int[] containerLocation = new int[2];
    /**
     * Scratch buffers for getLocationOnScreen of the container and of the DrawingView, reused by
     * the zoom, settle and selection math; their difference is the drawing's visual top-left
     * inside the container.
     */
    private int[] screenLocation = new int[]{0, 0};
    private int[] drawingLocation = new int[]{0, 0};
    /**
     * Unscaled size of the DrawingView, captured when a pinch starts and used as the pivot
     * geometry in onScale.
     */
    private Point pivotSize = new Point();
    /**
     * Scale of the DrawingView when the pinch began; onScale multiplies it by the detector's
     * cumulative factor instead of compounding per event.
     */
    private float scaleAtGestureStart;


    /**
     * TouchMode 0 = no touch , 1 = single touch, 2 = two pointers
     **/
    private int touchMode = 0;

    /**
     * While true, touches draw the selection rectangle instead of panning or zooming, and
     * dispatchDraw dims everything outside it.
     */
    private boolean selectMode = false;
    /**
     * Holds container-local touch coordinates; right and bottom follow the finger, so the
     * rectangle may be unsorted until sort() is called.
     */
    private RectF selectionRect; // 手动选择区域大小


    public DrawingViewContainer(@NonNull Context context) {
        super(context);
        initView(context, null);
    }

    public DrawingViewContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public DrawingViewContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * Both gesture detectors report to this container, and child clipping is turned off so a
     * zoomed or panned DrawingView can draw beyond the container bounds.
     */
    public void initView(Context context, AttributeSet attrs) {
        if (Build.VERSION.SDK_INT < 18) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
        scaleDetector = new ScaleGestureDetector(context, this);
        gestureDetector = new GestureDetector(context, this);
        setClipToPadding(false);
        setClipChildren(false);
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    /**
     * Does nothing until a DrawingView exists or when the value is unchanged; entering select mode
     * first clears the current layer selection, and postInvalidate brings up the dimmed overlay in
     * dispatchDraw.
     */
    public void setSelectMode(boolean selectMode) {
        if (drawingView != null && this.selectMode != selectMode) {
            if (selectMode) {
                selectLayer(null);
            }
            this.selectMode = selectMode;
            postInvalidate();
        }
    }

    public void setStickMove(boolean stickMove) {
        if (layerControlView != null) {
            layerControlView.setStickMove(stickMove);
        }
    }

    /**
     * Moving the container changes the space that computeFitScale counts, so fitScale and the
     * control offsets are refreshed after every translation change on either axis.
     */
    @Override
    public void setTranslationX(float translationX) {
        super.setTranslationX(translationX);
        fitToContainer();
        updateOffsets();
    }

    @Override
    public void setTranslationY(float translationY) {
        super.setTranslationY(translationY);
        fitToContainer();
        updateOffsets();
    }

    /**
     * Takes the first DrawingView and the first LayerControlView among the direct children and
     * stops once both are found; a missing DrawingView throws, while the control view is optional.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        int c = getChildCount();
        View view;
        for (int i = 0; i < c; i++) {
            view = getChildAt(i);
            if (view instanceof DrawingView) {
                drawingView = (DrawingView) view;
            } else if (view instanceof LayerControlView) {
                layerControlView = (LayerControlView) view;
            }
            if (drawingView != null && layerControlView != null) {
                break;
            }
        }
        if (drawingView == null) {
            throw new RuntimeException("DrawingViewContainer 至少包含一个DrawingView");
        }
        // These Z values stack the control view above the drawing; the hint view later gets 9,
        // which places it between the two.
        if (Build.VERSION.SDK_INT >= 21) {
            drawingView.setZ(1f);
            if (layerControlView != null) {
                layerControlView.setZ(99f);
            }
        }
        hardwareLayerEnabled = drawingView.getLayerType() == LAYER_TYPE_NONE;
    }

    /**
     * Screen offsets are read again each time the window gains focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            updateOffsets();
        }
    }

    /**
     * Returning false here does not stop later taps and scrolls, because onTouchEvent keeps
     * feeding the detector and itself always returns true.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    /**
     * Taps count only in single-touch mode. Tapping the layer that is already selected sends
     * "click" again and, for a GroupLayer, passes it to setSelectLayer again. Any other tap,
     * including one on empty space, goes through selectLayer, and "click" is sent only when
     * selectLayer declines because there is no control view.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (touchMode == 1 && drawingView != null) {
            Layer layer = findLayerAt(e);//区分点击不同图层
            if (layer != null && layerControlView != null && layerControlView.getSelectLayer() == layer) { // 选择的同一层
                if (layerTouchListener != null) {
                    layerTouchListener.onLayerChanged(layer,"click");
                }
                if (layer instanceof GroupLayer) { // 打开组合图层
                    layerControlView.setSelectLayer(drawingView, layer, containerLocation);
                }
                return false;
            }
            if (!selectLayer(layer)) {
                if (layer != null && layerTouchListener != null) {
                    layerTouchListener.onLayerChanged(layer,"click");
                }
            }
        }
        return false;
    }

    /**
     * fitScale depends on both the container size and the DrawingView size, so it is refreshed
     * together with the offsets on every resize.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        computeFitScale(w, h);
        updateOffsets();
    }

    /**
     * Pans by subtracting the detector's scroll distance from the current translation; a finger
     * moving right by 30 px reports distanceX −30, which raises translationX by 30.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (touchMode == 1 && drawingView != null) {
            enableLayerCache();
            float x = drawingView.getTranslationX() - distanceX;
            float y = drawingView.getTranslationY() - distanceY;
            drawingView.setTranslationX(x);
            drawingView.setTranslationY(y);
            applyTranslation(x, y);
        }
        return false;
    }

    /**
     * A long press only notifies the listener with "longClick"; it does not change the selection.
     */
    @Override
    public void onLongPress(MotionEvent e) {
        if (touchMode == 1 && drawingView != null) {
            Layer layer = findLayerAt(e);
            if (layer != null) {
                if (layerTouchListener != null) {
                    layerTouchListener.onLayerChanged(layer,"longClick");
                }
            }
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * Only maxScale is enforced here, and the lower bound is handled later by onScaleEnd. Scale
     * changes inside the small threshold are dropped without moving anything.
     */
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        if (!detector.isInProgress() || drawingView == null) {
            return false;
        }
        float s = drawingView.getScaleX();
        float scale = scaleAtGestureStart * detector.getScaleFactor();
        if (scale > maxScale) {
            scale = maxScale;
        }
        double d = scale - s;
        if (d < 0.0001 && d > -0.001) { //相差不大时不执行拉伸动作
            return false;
        }
        drawingView.setScaleX(scale);
        drawingView.setScaleY(scale);
        drawingView.getLocationOnScreen(drawingLocation);
        getLocationOnScreen(screenLocation);

        // pivotSize is normally set in onScaleBegin; if it was zero then, the current size is
        // tried again, and the translation step is skipped while the size is still unknown.
        if (pivotSize.x < 1 || pivotSize.y < 1) { //无效尺寸
            pivotSize.set(drawingView.getWidth(), drawingView.getHeight());
        }
        if (pivotSize.x < 1 || pivotSize.y < 1) {
            return false; //尺寸无效，不调整平移
        }
        float tx = drawingView.getTranslationX();
        float ty = drawingView.getTranslationY();
        // The shift compensates for scaling about the view's centre. u is the focus point's
        // fraction across the scaled drawing: the focus minus the drawing's visual left inside the
        // container, divided by width times the old scale. tx moves by w·(s−scale)·(u−0.5); for
        // example, w 1000, s 1, scale 2 and u 0.75 give −250, which keeps that point under the
        // fingers.
        tx += pivotSize.x * (s - scale) * ((detector.getFocusX() - (drawingLocation[0] - screenLocation[0])) / (pivotSize.x * s) - 0.5F);
        ty += pivotSize.y * (s - scale) * ((detector.getFocusY() - (drawingLocation[1] - screenLocation[1])) / (pivotSize.y * s) - 0.5F);
        drawingView.setTranslationX(tx);
        drawingView.setTranslationY(ty);
        applyTransform(scale, tx, ty);
        return false;
    }

    /**
     * Caches the drawing in a hardware layer for the gesture and records the starting scale and
     * size that onScale uses; returning true lets the detector continue the gesture.
     */
    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        if (drawingView != null) {
            enableLayerCache();
            scaleAtGestureStart = drawingView.getScaleX();
            pivotSize.set(drawingView.getWidth(), drawingView.getHeight());
            return true;
        }
        return false;
    }

    /**
     * Below minScale times fitScale the drawing animates back to fit; otherwise the gesture cache
     * is dropped right away.
     */
    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        if (drawingView == null || drawingView.getScaleX() >= (minScale * fitScale)) {
            disableLayerCache();
        } else {
            animateScaleToFit();
        }
    }

    /**
     * Consumes every event. Select mode takes priority; otherwise exactly two pointers drive the
     * scale detector, one pointer drives the gesture detector, and three or more only reset
     * touchMode, which onScroll, onSingleTapUp and onLongPress check before acting.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int find = event.getPointerCount();
        if (selectMode) {
            handleSelectionTouch(event);
        } else if (find == 2) {
            touchMode = 2;
            scaleDetector.onTouchEvent(event);
        } else if (find == 1) {
            gestureDetector.onTouchEvent(event);
            touchMode = 1;
            // Lifting the last finger checks whether the drawing ended up too far off screen.
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                settleAfterTouch();
            }
        } else {
            touchMode = 0;
        }
        return true;
    }

    /**
     * Down starts a zero-size rectangle at the touch point, move drags its bottom-right corner and
     * repaints the dimming, and up fixes the corner, leaves select mode and selects the enclosed
     * layers.
     */
    private void handleSelectionTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                selectionRect = new RectF(event.getX(), event.getY(), 0, 0);
                selectionRect.right = selectionRect.left;
                selectionRect.bottom = selectionRect.top;
                break;
            case MotionEvent.ACTION_MOVE:
                selectionRect.right = event.getX();
                selectionRect.bottom = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                selectMode = false;
                selectionRect.right = event.getX();
                selectionRect.bottom = event.getY();
                invalidate();
                selectLayersInRect();
                break;
        }
    }

    private boolean fitToContainer() {
        return computeFitScale(getMeasuredWidth(), getMeasuredHeight());
    }

    /**
     * Available space is the padded size plus twice the container's own translation, and fitScale
     * is the smaller of the two ratios; a 1080×1920 area and a 540×1200 drawing give min(2, 1.6) =
     * 1.6. If any size is under one pixel, the method returns false and keeps the previous
     * fitScale.
     */
    private boolean computeFitScale(float w, float h) {
        float cw = w - getPaddingLeft() - getPaddingRight() + 2 * getTranslationX();// 当前平移到窗口外的尺寸
        float ch = h - getPaddingTop() - getPaddingBottom() + 2 * getTranslationY();
        float scW = drawingView.getMeasuredWidth(), scH = drawingView.getMeasuredHeight();
        if (cw < 1 || ch < 1 || scW < 1 || scH < 1) return false; //禁止在未测量尺寸前定位
        this.fitScale = Math.min(cw / scW, ch / scH);
        return true;
    }

    /**
     * Padding is added so the origin handed to the control and hint views is the top-left of the
     * content area.
     */
    private void updateOffsets() {// 更新控制件偏移量
        getLocationOnScreen(containerLocation);
        containerLocation[0] += getPaddingLeft();
        containerLocation[1] += getPaddingTop();
        if (drawingView != null && layerControlView != null) {
            layerControlView.updateLayerPosition(drawingView, containerLocation);
        }
        if (layerHintView != null) {
            layerHintView.setTargetView(drawingView, containerLocation);
        }
    }

    /**
     * These static accessors are how HintFadeRunnable reaches the container's views and offsets
     * through its weak reference.
     */
    public static LayerHintView getLayerHintView(DrawingViewContainer container) {
        return container.layerHintView;
    }

    public static LayerHintView setLayerHintView(DrawingViewContainer container, LayerHintView layerHintView) {
        container.layerHintView = layerHintView;
        return layerHintView;
    }

    public static LayerControlView getLayerControlView(DrawingViewContainer container) {
        return container.layerControlView;
    }

    public static DrawingView drawingViewOf(DrawingViewContainer container) {
        return container.drawingView;
    }

    public static void refreshOffsets(DrawingViewContainer container) {
        container.updateOffsets();
    }

    /**
     * Maps the tap's raw screen point into the DrawingView's unscaled coordinates: subtract its
     * visual screen origin and half the scaled width, undo the scale, then add half the unscaled
     * width. With width 1000, scale 2, visual left 100 and raw x 1100, this gives
     * (1000−1000)/2+500 = 500, the centre. Points outside the view by more than a tiny tolerance
     * return null before the hit test.
     */
    private Layer findLayerAt(MotionEvent e) {
        if (drawingView != null) {
            int w = drawingView.getWidth();
            int h = drawingView.getHeight();
            float s = drawingView.getScaleX();
            int[] dl = new int[2];
            drawingView.getLocationOnScreen(dl);

            float rx = e.getRawX();
            rx -= dl[0];
            rx -= ((w * s / 2f));
            rx /= s;
            rx += (w / 2);

            float ry = e.getRawY();
            ry -= dl[1];
            ry -= ((h * s / 2f));
            ry /= s;
            ry += (h / 2);

            if (rx <= -0.0001 || ry <= -0.0001 || rx >= w + 0.0001 || ry >= h + 0.0001) {
                return null;
            }
            Layer layer = drawingView.getLayerController().hitTest(rx, ry);
            return layer;
        }
        return null;
    }

    /**
     * The animated value runs from 1 to 0, so the scale moves from the starting scale (fitScale −
     * ds) to fitScale while the translation shrinks linearly to zero. With a start of 0.5,
     * fitScale 1.6 and ds 1.1, a value of 0.5 gives scale 1.05 and half the starting translation.
     */
    private void applyZoomAnimation(float ds, float x, float y, ValueAnimator animator) {
        float a = (float) animator.getAnimatedValue();
        float s = fitScale - (ds * a);
        drawingView.setScaleX(s);
        drawingView.setScaleY(s);
        x *= a;
        y *= a;
        drawingView.setTranslationX(x);
        drawingView.setTranslationY(y);
        applyTransform(s, x, y);
    }

    /**
     * If the given layer is the current selection, it is passed to setSelectLayer again; any other
     * layer only triggers a reposition. The control view is left untouched while nothing is
     * selected, and the hint view is re-anchored either way.
     */
    private void refreshLayerSelection(Layer layer) {
        if (layerControlView != null && layerControlView.getSelectLayer() != null) {
            if (layer == layerControlView.getSelectLayer()) {
                layerControlView.setSelectLayer(drawingView, layer, containerLocation);
            } else {
                layerControlView.updateLayerPosition(drawingView, containerLocation);
            }
        }
        if (layerHintView != null) {
            layerHintView.setTargetView(drawingView, containerLocation);
        }
    }

    /**
     * Switches to a hardware layer only when the drawing had no layer at inflation and has none
     * now, so repeated calls during a gesture do nothing.
     */
    private void enableLayerCache() {
        if (drawingView != null && hardwareLayerEnabled && drawingView.getLayerType() == LAYER_TYPE_NONE) {

            drawingView.setLayerType(LAYER_TYPE_HARDWARE, null);
        }
    }

    /**
     * Sorts the rectangle so drags up or to the left also work. Each top-level layer's content
     * bounds are then mapped into container coordinates: content units times the view scale times
     * the controller's scale, offset by the drawing's visual top-left inside the container. With
     * scale 0.5, content at (200,100) sized 400×200 and offset (40,60), the box becomes
     * (140,110)–(340,210).
     */
    private void selectLayersInRect() {
        if (drawingView == null || selectionRect == null) return;
        selectionRect.sort();
        getLocationOnScreen(screenLocation);
        drawingView.getLocationOnScreen(drawingLocation);
        float scale = drawingView.getScaleX() * drawingView.getLayerController().getScale();

        List<Layer> temp = new ArrayList<Layer>();

        float tx = drawingLocation[0] - screenLocation[0];
        float ty = drawingLocation[1] - screenLocation[1];
        RectF r2 = new RectF();
        int c = drawingView.getLayerController().getLayers().size();
        app.layer.Layer atom;
        for (int i = 0; i < c; i++) {
            atom = drawingView.getLayerController().getLayers().get(i).getContent();
            if (atom != null) {
                r2.set(0, 0, atom.getW() * scale, atom.getH() * scale);
                r2.offset(atom.getX() * scale + tx, atom.getY() * scale + ty);
                if (atom instanceof TextElement) { // 文字只需要坐标落在选择区域中
                    if (selectionRect.contains(r2.centerX(), r2.centerY())) {
                        temp.add(drawingView.getLayerController().getLayers().get(i));
                    }
                } else {
                    if (selectionRect.contains(r2)) { // 其他元素，坐标和尺寸必须落在选择区域中
                        temp.add(drawingView.getLayerController().getLayers().get(i));
                    }
                }
            }
        }
        selectMode = false;
        selectionRect = null;
        // The matched layers, which may be an empty list, are combined by LayerUtils and passed to
        // selectLayer.
        selectLayer(LayerUtils.combineControllers(temp));
    }

    /**
     * Runs when the last finger lifts. It computes the drawing's visual edges in container space,
     * including the container's translation, and a margin of one sixteenth of the smaller
     * available side using integer division, so a width of 1080 gives 67. If the right or bottom
     * edge lies within that margin of the left or top, or the left or top edge within it of the
     * right or bottom, the drawing animates back to fit; otherwise the cache is dropped.
     */
    private void settleAfterTouch() {
        if (drawingView == null) return;
        float tx = getTranslationX();
        float ty = getTranslationY();
        float wt = getWidth() + 2 * tx;
        float ht = getHeight() + 2 * ty;
        float sw = drawingView.getWidth();
        float sh = drawingView.getHeight();
        if (wt < 1 || ht < 1 || sw < 1 || sh < 1) {
            disableLayerCache();
            return;
        }
        drawingView.getLocationOnScreen(drawingLocation);
        getLocationOnScreen(screenLocation);
        float l = drawingLocation[0] - screenLocation[0] + tx;
        float r = sw * drawingView.getScaleX() + l;
        float t = drawingLocation[1] - screenLocation[1] + ty;
        float b = sh * drawingView.getScaleY() + t;
        float v = (int) Math.min(wt, ht) / 16;
        if (r < v || b < v || wt - l < v || ht - t < v) {
            animateScaleToFit();
        } else {
            disableLayerCache();
        }
    }

    /**
     * Mirror of enableLayerCache: reverts to no layer only when this class could have set the
     * hardware layer.
     */
    private void disableLayerCache() {
        if (drawingView != null && hardwareLayerEnabled && drawingView.getLayerType() == LAYER_TYPE_HARDWARE) {
            drawingView.setLayerType(LAYER_TYPE_NONE, null);
        }
    }

    /**
     * Captures the current translation and the scale gap to fitScale once, then animates from 1 to
     * 0 over 280 ms through applyZoomAnimation, ending at fitScale with zero translation.
     * LayerTypeListener is attached only when this class manages the layer type.
     */
    private void animateScaleToFit() {
        if (drawingView == null) {
            return;
        }
        float tx = drawingView.getTranslationX();
        float ty = drawingView.getTranslationY();
        float ds = fitScale - drawingView.getScaleX();
        ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f);
        if (hardwareLayerEnabled) {
            animator.addListener(new LayerTypeListener(drawingView));
        }
        animator.addUpdateListener(a -> applyZoomAnimation(ds, tx, ty, a));
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(280).start();
    }

    /**
     * Returns false only when the drawing view or the control view is missing. A GroupController
     * is always accepted, while any other layer not held by the drawing's controller becomes null,
     * which clears the selection. After every successful call, the listener's onLayerRemoved
     * receives the resulting layer, possibly null.
     */
    public boolean selectLayer(Layer layer) {
        if (drawingView == null || layerControlView == null) return false;
        if (layer != null) { //判断是否是图源中的图层
            if (layer instanceof GroupController) {
                // 启用组合图层
            } else if (!drawingView.getLayerController().containsLayer(layer)) { // 不是图源中的图层 ，禁止显示控制界面
                layer = null;
            }
        }
        layerControlView.setSelectLayer(drawingView, layer, containerLocation);
        if (layerTouchListener != null) {
            layerTouchListener.onLayerRemoved(layer);
        }
        return true;
    }

    /**
     * Deferred with post so the refresh runs on a later pass of the UI thread's message queue.
     */
    public void selectLayerLater(Layer layer) {
        post(() -> refreshLayerSelection(layer));
    }


    @Override
    public void onRestoreState(HashMap<String, Serializable> map) throws Exception {
        if (drawingView != null) {
            fitScale = (float) map.get("dvc_trager_scale");
            drawingView.setScaleX((float) map.get("dvc_scale_x"));
            drawingView.setScaleY((float) map.get("dvc_scale_y"));
            drawingView.setTranslationX((float) map.get("dvc_translation_x"));
            drawingView.setTranslationY((float) map.get("dvc_translation_y"));
        }
    }

    @Override
    public boolean onSaveState(HashMap<String, Serializable> map) {
        if (drawingView != null) {
            map.put("dvc_scale_x", drawingView.getScaleX());
            map.put("dvc_scale_y", drawingView.getScaleY());
            map.put("dvc_translation_x", drawingView.getTranslationX());
            map.put("dvc_translation_y", drawingView.getTranslationY());
            map.put("dvc_trager_scale", fitScale);
        }
        return false;
    }

    /**
     * After the children draw, select mode dims the whole container with translucent black. The
     * sorted selection rectangle is first clipped out with DIFFERENCE so the dragged area stays
     * clear; an empty rectangle is not clipped, so everything is dimmed.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (selectMode) {
            if (selectionRect != null) {
                if (clipRect == null) {
                    clipRect = new RectF(selectionRect);
                } else {
                    clipRect.set(selectionRect);
                }
                clipRect.sort();
                if (!clipRect.isEmpty()) {
                    canvas.clipRect(clipRect, Region.Op.DIFFERENCE);
                }
            }
            canvas.drawColor(0x66000000);
        }
    }

    /**
     * Reused across frames by dispatchDraw so a drag does not allocate a new rectangle on every
     * draw.
     */
    private RectF clipRect;

    /**
     * Anchors the control and hint views again after the drawing transform changes.
     */
    public void applyTransform(float scale, float tx, float ty) {
        if (layerControlView != null) {
            layerControlView.updateLayerPosition(drawingView, containerLocation);
        }
        if (layerHintView != null) {
            layerHintView.setTargetView(drawingView, containerLocation);
        }
    }

    /**
     * Performs the same re-anchoring as applyTransform; both views read position and scale from
     * the DrawingView itself.
     */
    public void applyTranslation(float tx, float ty) {
        if (layerControlView != null) {
            layerControlView.updateLayerPosition(drawingView, containerLocation);
        }
        if (layerHintView != null) {
            layerHintView.setTargetView(drawingView, containerLocation);
        }
    }


    public DrawingView getDrawingView() {
        return drawingView;
    }

    public LayerListener getLayerTouchListener() {
        return layerTouchListener;
    }

    public void setLayerTouchListener(LayerListener layerTouchListener) {
        this.layerTouchListener = layerTouchListener;
    }

    public void refreshHint() {
        if (layerHintView != null) {
            layerHintView.postInvalidate();
        }
    }

    public void onLayerChanged(Layer layer) {
        if (layer != null) {
            layerControlView.getSelectLayer();
        }
    }

    public PageModel getLayerManager() {
        return drawingView == null ? null : drawingView.getLayerController();
    }

    /**
     * Cancels any running hint animation and hides the hint. After 500 ms it starts a fade that
     * plays seven times (one run plus six repeats) at 1.5 s each, about 10.5 s in total.
     */
    public void showHintBriefly() {
        if (drawingView == null || !drawingView.getLayerController().hasSize() || drawingView.getLayerController().getLayerCount() < 1) {
            return; //禁止在无尺寸或无图层的图片上显示移动提示
        }
        if (layerHintView != null) {
            layerHintView.clearAnimation();
            layerHintView.setAlpha(0.0f);
        }
        postDelayed(new HintFadeRunnable(this, 6, 1500), 500);
    }

    /**
     * Holds the container only through a WeakReference, so the posted runnable and its animator
     * keep no strong reference to it. Each run reuses one animator, and the end or cancellation of
     * that animator tears the hint down through dismiss.
     */
    public static class HintFadeRunnable implements Runnable, Animator.AnimatorListener {

        private final int repeatCount, duration;
        private final WeakReference<DrawingViewContainer> containerRef;
        private ObjectAnimator hintAnimator;

        public HintFadeRunnable(DrawingViewContainer container, int repeatCount, int duration) {
            containerRef = new WeakReference<>(container);
            this.repeatCount = repeatCount;
            this.duration = duration;
        }

        /**
         * Removes and forgets the hint view, stops layer-change notifications on the control view,
         * and clears the weak reference, so a later run finds no container and only dismisses
         * again. Listeners are removed before the animator is dropped.
         */
        public void dismiss() {
            DrawingViewContainer container = containerRef.get();
            if (container != null && getLayerHintView(container) != null) {
                container.removeView(getLayerHintView(container));
                setLayerHintView(container,null);
            }
            if (container != null && getLayerControlView(container) != null) {
                getLayerControlView(container).setNotifyLayerChange(false);
            }
            containerRef.clear();
            if (hintAnimator != null) {
                hintAnimator.removeAllListeners();
                hintAnimator = null;
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            dismiss();
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            dismiss();
        }

        /**
         * Gives up when the container is gone or the page has neither layers nor an address layer.
         * Otherwise it creates the hint view on first use, makes it transparent, attaches it at
         * full size, turns on layer-change notifications, and refreshes the offsets so the first
         * frame is positioned correctly.
         */
        @Override
        public void run() {
            DrawingViewContainer container = containerRef.get();
            if (container == null || (drawingViewOf(container).getLayerController().getLayers().size() <= 0 &&
                    drawingViewOf(container).getLayerController().getAddress() == null)) {
                dismiss();
                return;
            }

            if (getLayerHintView(container) == null) {// 未创建
                setLayerHintView(container,new LayerHintView(container.getContext()));
                if (Build.VERSION.SDK_INT >= 21) {
                    getLayerHintView(container).setZ(9f);
                }
            }

            getLayerHintView(container).setAlpha(0);
            if (getLayerHintView(container).getParent() == null) {// 未添加
                container.addView(getLayerHintView(container), FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            } else if (getLayerHintView(container).getParent() != container) { // 主控制件被切换
                container.removeView(getLayerHintView(container));
                container.addView(getLayerHintView(container), FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            }

            if (getLayerControlView(container) != null) { // 开启监听
                getLayerControlView(container).setNotifyLayerChange(true);
            }
            refreshOffsets(container); // 更新偏移后开始
            if (hintAnimator == null) { // 创建动画
                // The alpha keyframes 0, 1, 1, 0 are spread evenly, so with 1500 ms each play
                // fades in for 500 ms, holds for 500 ms and fades out for 500 ms; the animator is
                // created once and restarted on later runs.
                hintAnimator = ObjectAnimator.ofFloat(getLayerHintView(container), "alpha", 0f, 1f, 1f, 0f);
                hintAnimator.setRepeatMode(ObjectAnimator.RESTART);
                hintAnimator.setDuration(duration);
                hintAnimator.setRepeatCount(repeatCount);
                hintAnimator.removeAllListeners();
                hintAnimator.addListener(this);
            }
            hintAnimator.start();
        }

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }

}
