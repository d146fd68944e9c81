/*
 * Draws an editing frame over the selected layer of a drawing view and turns touches on that frame
 * into changes to the layer's position, size and rotation. The view is moved over the layer with
 * translation and rotation, and its icon children get touch listeners that call back into
 * notifyTouchState, notifyRotation and notifyResize. Drags on the frame body go through a
 * GestureDetector to onScroll. When snapping is on, a PointSnapper is built from the page and the
 * other layers when a drag starts. It adjusts the geometry, supplies guide lines that dispatchDraw
 * paints, and is cleared when the finger lifts. setSelectLayer must be given a drawing view and
 * canvas location first, because every pixel value depends on the scale and offset it stores.
 */
package cn.quavatro.drawing;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import design.page.PageModel;
import app.geometry.PointSnapper;
import app.image3.ImageUtils;
import app.layer2.BitmapLayer;
import app.layer2.GroupController;
import app.layer2.GroupLayer;
import app.layer2.Layer;
import app.layer2.LayerListener;
import app.layer2.PlainBitmapLayer;
import app.layer2.QrCodeController;
import app.layer2.TextPresenter;
import app.touch.LayerGestureHandler;
import app.touch.RectResizeTouchListener;
import app.touch.RotateTouchListener;
import app.touch.ScrollTouchListener;

/**
 * Serves three roles: the gesture handler its icon touch listeners report to, the detector
 * listener for drags on its own body, and the click listener for the deep and lock icons.
 */
public class LayerControlView extends FrameLayout implements LayerGestureHandler, GestureDetector.OnGestureListener, View.OnClickListener {
    private GestureDetector gestureDetector;

    /**
     * Pixel size of each control icon, 36dp. It is also the threshold for icon placement and the
     * length that single guide lines are extended by.
     */
    private int iconSize;
    private int dashSize, thinSize, borderWidth;
    private float guideWidth;
    /**
     * Margin added around the selection, so that icons centred on its corners stay inside the
     * view. Example: iconSize 72 gives (int) 187.2 = 187. Half of it offsets selectRect on each
     * side.
     */
    private float boxSize;

    /**
     * Null while snapping is off or there is no sized page. Otherwise it is rebuilt at the start
     * of each move or unrotated resize by buildStickLines.
     */
    @Nullable
    private PointSnapper stickHelper;
    /**
     * Slot 0 is the vertical line for an x snap and slot 1 the horizontal line for a y snap. Each
     * holds x0, y0, x1, y1 in this view's pixels, or null when that axis has no hit.
     */
    private float[][] guideLines = new float[2][];

    private Point measuredSize = new Point();
    private ImageView rotateIcon, zoomIcon, moveIcon, deepIcon, lockIcon;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * The layer's scaled size, offset by half of boxSize, in view coordinates. When it is empty
     * the view measures to zero and touches are refused.
     */
    private final RectF selectRect = new RectF();
    /**
     * Bounds of the active child when a group is selected, filled by GroupLayer. The rotation
     * field holds the angle it is drawn at.
     */
    private final RectF dashRect = new RectF();
    private int dashColor;
    /**
     * Angle for the dashed group child box only. The view's own rotation is set separately through
     * setRotation.
     */
    private float rotation = 0;
    /**
     * True from the first down of a drag until its up. It hides the tip bubble and stops repeated
     * down or up handling.
     */
    private boolean moving = false;

    private final Path tipPath = new Path();
    private final Rect tipBounds = new Rect();
    private String tipText;

    private final int[] offsetOnScreen = new int[2]; // 相对于所在canvas的偏移坐标
    /**
     * Screen location of the drawing view, filled by updateOffset and read again by
     * getLayerLocationCenter.
     */
    private final int[] viewLocation = new int[2];

    private float scale = 0; // 相对canvas的缩放比

    @Nullable
    private Layer selectLayer;

    /**
     * Layer position in canvas units at touch down. onScroll adds the total finger travel to it
     * instead of adding per-event deltas.
     */
    private final PointF downPoint = new PointF();

    /**
     * When false, geometry changes skip the parent's refreshHint call.
     */
    private boolean notifyChange = true;
    private boolean stickEnabled = true;

    public LayerControlView(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public LayerControlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public LayerControlView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Snap targets for another layer. Below 1 degree of rotation it returns the centre plus the
     * top-left and bottom-right corners (6 floats). Otherwise it returns the centre only (2
     * floats). updateGuideLine tells the two cases apart by the length 6.
     */
    private float[] getBoundsPoints(app.layer.Layer layer) {
        if (Math.abs(layer.getRotation()) < 1f) {
            return new float[]{
                    layer.getCenterX(),
                    layer.getCenterY(),
                    layer.getX(),
                    layer.getY(),
                    layer.getX() + layer.getW(),
                    layer.getY() + layer.getH()
            };
        } else {
            return new float[]{layer.getCenterX(), layer.getCenterY()};
        }
    }

    /**
     * Shifts origin by the offset PointSnapper reports for this axis. With rule set (a rotated
     * layer) only the centre is matched. Otherwise the centre and both edges are candidates.
     * Callers check first that stickHelper is active, so it is non-null here.
     */
    private float clampPosition(int slot, float origin, float size, boolean rule) {
        if (rule) {
            return origin - stickHelper.snap(slot, origin + size / 2);
        }
        float val = origin - stickHelper.snap(slot, origin + size / 2, origin, origin + size);
        return val;
    }

    /**
     * Turns one snap hit into a drawable line for one axis. base is the layer's new origin on that
     * axis, so the line is placed relative to the layer's top-left. A null hit removes the line.
     */
    private void updateGuideLine(@IntRange(from = 0, to = 1) int slot, @NonNull app.layer.Layer layer, PointSnapper.Hit hit, float base) {
        if (hit == null) {
            guideLines[slot] = null;
            return;
        }
        // Position of the target relative to the layer origin, in canvas units.
        float val = hit.getValue() - base;
        float offset = boxSize / 2;
        // A 6-float polyline is a target with corners (an unrotated layer or the page). Anything
        // else is a centre-only target, drawn from the layer centre to the target centre.
        boolean single = hit.getPolyline().length != 6;
        if (slot == 0) {
            if (single) {
                guideLines[0] = new float[]{
                        val, layer.getCenterY() - layer.getY(),
                        val, hit.getPolyline()[1] - layer.getY()};
            } else {
                // The line spans the union of the layer's height and the target's y extent,
                // measured from the layer's y.
                guideLines[0] = new float[]{
                        val, Math.min(0, Math.min(layer.getH(), Math.min(hit.getPolyline()[3], hit.getPolyline()[5]) - layer.getY())),
                        val, Math.max(0, Math.max(layer.getH(), Math.max(hit.getPolyline()[3], hit.getPolyline()[5]) - layer.getY()))};
            }
        } else {
            if (single) {
                guideLines[1] = new float[]{
                        layer.getCenterX() - layer.getX(), 0,
                        hit.getPolyline()[0] - layer.getX(), 0};
            } else {
                // The same union as above, but for x extents, giving a horizontal line.
                guideLines[1] = new float[]{
                        Math.min(0, Math.min(layer.getW(), Math.min(hit.getPolyline()[2], hit.getPolyline()[4]) - layer.getX())), val,
                        Math.max(0, Math.max(layer.getW(), Math.max(hit.getPolyline()[2], hit.getPolyline()[4]) - layer.getX())), val};
            }
        }
        // Converts to view pixels the same way selectRect does: multiply by scale and add half of
        // boxSize. Index slot is the fixed coordinate of both endpoints (x for slot 0, y for slot
        // 1), and indices 1-slot and 3-slot are the varying ones.
        guideLines[slot][slot] = guideLines[slot][slot + 2] = val * scale + offset;
        guideLines[slot][1 - slot] = guideLines[slot][1 - slot] * scale + offset;
        guideLines[slot][3 - slot] = guideLines[slot][3 - slot] * scale + offset;
        // Centre-to-centre lines are extended by half an icon at each end. Example: ends at 100
        // and 300 with iconSize 72 become 64 and 336.
        if (single) {
            float dir = guideLines[slot][1 - slot] < guideLines[slot][3 - slot] ? 0.5f : -0.5f;
            guideLines[slot][1 - slot] -= iconSize * dir;
            guideLines[slot][3 - slot] += iconSize * dir;
        }
    }

    /**
     * Creates an icon with padding of one eighth of its size and equal margins of (boxSize - size)
     * / 2. With corner gravity the icon is then centred on that corner of selectRect. Example: 72
     * and 187 give margin 57, so the icon centre is at 93, next to the border at 93.5.
     */
    private ImageView addIconView(int res, int size) {
        ImageView iv = new ImageView(getContext());
        iv.setImageResource(res);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size, size);
        int pad = size / 8;
        iv.setPadding(pad, pad, pad, pad);
        int margin = (int) ((boxSize - size) / 2f);
        layoutParams.bottomMargin = margin;
        layoutParams.topMargin = margin;
        layoutParams.rightMargin = margin;
        layoutParams.leftMargin = margin;
        addView(iv, layoutParams);
        return iv;
    }

    /**
     * Recomputes selectRect from the layer size times scale. For groups it also takes the active
     * child box and angle from GroupLayer. It must run again after scale, size or selection
     * changes.
     */
    private void updateBounds() {
        if (selectLayer != null) {
            selectRect.set(0, 0,
                    selectLayer.getContent().getW() * scale,
                    selectLayer.getContent().getH() * scale);
            selectRect.offset(boxSize / 2, boxSize / 2);
            if (selectLayer instanceof GroupLayer) {
                rotation = ((GroupLayer) selectLayer).getActiveLayerBounds(
                        selectRect.left, selectRect.top, scale, dashRect);
            } else {
                dashRect.setEmpty();
            }
        } else {
            selectRect.setEmpty();
            dashRect.setEmpty();
        }
    }

    /**
     * Clears snap state and redraws so the guide lines disappear. It does nothing when the snapper
     * is inactive.
     */
    private void resetStick() {
        if (stickHelper != null && stickHelper.isActive()) {
            stickHelper.clear();
            postInvalidate();
        }
    }

    /**
     * Draws a white rounded border with a faint shadow, then the dashed group child box rotated
     * about its own centre. The tip is drawn only while no drag is under way.
     */
    private void drawSelectBorder(Canvas canvas) {
        if (selectLayer == null) return;
        if (!selectRect.isEmpty()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setPathEffect(null);
            paint.setStrokeWidth(borderWidth);
            paint.setColor(Color.WHITE);
            paint.setShadowLayer(borderWidth, 0, 0, 0x33000000);
            canvas.drawRoundRect(selectRect, borderWidth, borderWidth, paint);
        }
        if (!dashRect.isEmpty()) {
            // Save and restore keep the dash rotation away from the guide lines and the icon
            // children.
            int saveCount = canvas.save();

            paint.setColor(dashColor);
            paint.setPathEffect(new DashPathEffect(new float[]{dashSize, dashSize}, 0));

            canvas.rotate(rotation, dashRect.centerX(), dashRect.centerY());
            canvas.drawRoundRect(dashRect, dashSize, dashSize, paint);
            canvas.restoreToCount(saveCount);
        }
        if (moving) return;

        drawTipText(canvas, paint, 0, 0);
    }

    /**
     * Builds a speech bubble the size of tipBounds, with rounded corners and a downward pointer at
     * the bottom centre, and places it above the selection.
     */
    private void drawTipText(Canvas canvas, Paint paint, float dx, float dy) {
        if (TextUtils.isEmpty(tipText) || tipBounds.isEmpty()) return;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(128, 0, 0, 0));

        // Corner inset is 20% of the height. Example: height 40 gives an inset of 8, and a pointer
        // 8 deep and 16 wide.
        float pad = tipBounds.height() * .2f;

        float w = tipBounds.width();
        float h = tipBounds.height();
        tipPath.reset();
        tipPath.moveTo(pad, 0);
        tipPath.lineTo(w - pad, 0);
        tipPath.cubicTo(w - pad, 0, w, 0, w, pad);
        tipPath.lineTo(w, h - pad);
        tipPath.cubicTo(w, h - pad, w, h, w - pad, h);
        tipPath.lineTo(w / 2 + h / 5f, h);
        tipPath.lineTo(w / 2, h + h / 5f);
        tipPath.lineTo(w / 2 - h / 5f, h);
        tipPath.lineTo(pad, h);
        tipPath.cubicTo(pad, h, 0, h, 0, h - pad);
        tipPath.lineTo(0, pad);
        tipPath.cubicTo(0, pad, 0, 0, pad, 0);
        tipPath.close();
        // Centres the bubble on the selection. Its body ends 0.75 × height above the selection's
        // top edge, and the pointer tip ends 0.55 × height above it.
        tipPath.offset(selectRect.centerX() - w / 2, boxSize / 2 - h * 1.75f);

        canvas.drawPath(tipPath, paint);

        paint.setColor(Color.WHITE);
        // The text is centre-aligned (set in init), with its baseline inside the bubble body.
        canvas.drawText(tipText, selectRect.centerX(), boxSize / 2 - h * 1.06f, paint);
    }

    /**
     * Counter-rotates the canvas by the view's own rotation about its centre, so the guide lines
     * stay aligned to the page axes while the frame is rotated.
     */
    private void drawGuideLines(Canvas canvas) {
        if (stickHelper != null && stickHelper.hasHit()) {
            paint.setStrokeWidth(guideWidth);
            paint.setColor(0xFFFF5A5A);
            int count = canvas.save();
            canvas.rotate(-getRotation(), canvas.getWidth() / 2f, canvas.getHeight() / 2f);
            if (guideLines[0] != null)
                canvas.drawLine(guideLines[0][0], guideLines[0][1], guideLines[0][2], guideLines[0][3], paint);
            if (guideLines[1] != null)
                canvas.drawLine(guideLines[1][0], guideLines[1][1], guideLines[1][2], guideLines[1][3], paint);
            canvas.restoreToCount(count);
        }
    }

    /**
     * Chooses icons and tip by layer state. No layer or a plain bitmap shows nothing. A locked
     * layer shows only the lock icon. Any other layer shows the four editing icons at full alpha,
     * and bitmap, text and QR layers also get a double-tap hint.
     */
    private void updateControls(Layer layer) {
        if (layer == null || layer instanceof PlainBitmapLayer) {
            rotateIcon.setVisibility(View.GONE);
            zoomIcon.setVisibility(View.GONE);
            moveIcon.setVisibility(View.GONE);
            deepIcon.setVisibility(View.GONE);
            lockIcon.setVisibility(View.GONE);
            tipText = null;
        } else if (layer.getContent().isLock()) {
            rotateIcon.setVisibility(View.GONE);
            zoomIcon.setVisibility(View.GONE);
            moveIcon.setVisibility(View.GONE);
            deepIcon.setVisibility(View.GONE);
            lockIcon.setVisibility(View.VISIBLE);
            tipText = null;
        } else {
            rotateIcon.setVisibility(View.VISIBLE);
            zoomIcon.setVisibility(View.VISIBLE);
            moveIcon.setVisibility(View.VISIBLE);
            deepIcon.setVisibility(View.VISIBLE);
            lockIcon.setVisibility(View.GONE);
            zoomIcon.setImageAlpha(255);
            moveIcon.setImageAlpha(255);
            deepIcon.setImageAlpha(255);
            rotateIcon.setImageAlpha(255);
            if (layer instanceof BitmapLayer) {
                tipText = getResources().getString(R.string.string_msg_layer_double_edit_image);
            } else if (layer instanceof TextPresenter || layer instanceof QrCodeController) {
                tipText = getResources().getString(R.string.string_msg_layer_double_edit_text);
            } else {
                tipText = null;
            }
        }
        if (TextUtils.isEmpty(tipText)) {
            tipBounds.setEmpty();
        } else {
            paint.getTextBounds(tipText, 0, tipText.length(), tipBounds);
            // Pads the text bounds for the bubble. Example: bounds 200×30 get 38 added to the
            // width (the int compound assignment truncates 38.4) and become 60 high.
            tipBounds.right += tipBounds.height() * 1.28f;
            tipBounds.bottom += tipBounds.height() * 1f;
        }
        // Placement depends on selectRect, so updateBounds must have run before this.
        updateIconVisibility();
    }

    /**
     * Offset is the drawing view's screen position minus the canvas position. Scale is the view's
     * scaleX times the controller scale. A null view zeroes both, and the return value tells
     * whether a view was given.
     */
    private boolean updateOffset(DrawingView drawingView, int[] canvasLocation) {
        if (drawingView == null) {
            offsetOnScreen[1] = offsetOnScreen[0] = 0;
            scale = 0;
        } else {
            drawingView.getLocationOnScreen(viewLocation);
            offsetOnScreen[0] = viewLocation[0] - canvasLocation[0];
            offsetOnScreen[1] = viewLocation[1] - canvasLocation[1];
            scale = drawingView.getScaleX() * drawingView.getLayerController().getScale();
        }
        return drawingView != null;
    }

    /**
     * Changes only icons that are not GONE. The deep icon hides when both sides are under one
     * icon. The move icon shows only when both sides are under two icons, since larger layers are
     * dragged by their body. Example: iconSize 72 and a 100×60 selection keep deep visible, show
     * move, and put rotate at bottom centre.
     */
    private void updateIconVisibility() {
        float minSize = iconSize * 2f;
        if (deepIcon.getVisibility() != View.GONE) {
            deepIcon.setVisibility(selectRect.width() < iconSize && selectRect.height() < iconSize ? View.INVISIBLE : View.VISIBLE);
        }
        if (moveIcon.getVisibility() != View.GONE) {
            moveIcon.setVisibility(selectRect.width() < minSize && selectRect.height() < minSize ? View.VISIBLE : View.INVISIBLE);
        }
        // Rotate goes to the top-right corner only if both sides exceed an icon. Otherwise it
        // moves below the selection with no bottom margin.
        if (selectRect.width() > iconSize && selectRect.height() > iconSize) {
            FrameLayout.LayoutParams layoutParams = (LayoutParams) rotateIcon.getLayoutParams();
            layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
        } else {
            FrameLayout.LayoutParams layoutParams = (LayoutParams) rotateIcon.getLayoutParams();
            layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            layoutParams.bottomMargin = 0;
        }
    }

    /**
     * Collects snap targets: the page centre and corners, then every other layer. The selected
     * layer and the members of a selected group are skipped so the layer never snaps to itself.
     * Example of the threshold: 6 view pixels at scale 0.5 is 12 canvas units.
     */
    private void buildStickLines(PageModel page) {
        if (stickEnabled && selectLayer != null && page != null && page.hasSize()) {
            if (stickHelper == null) {
                stickHelper = new PointSnapper();
            } else {
                stickHelper.clear();
            }
            // 画布guideLine规则：中心点，四边; 旋转角度非0即是用中心点
            stickHelper
                    .setThreshold(6 / scale)
                    .addPolyline(page.getWidthRaw() / 2, page.getHeight() / 2,
                            0, 0, page.getWidthRaw(), page.getHeight());

            for (Layer layer : page.getLayers()) {
                if (layer != null && selectLayer != layer && !(selectLayer instanceof GroupController && ((GroupController) selectLayer).containsLayer(layer))) {
                    stickHelper.addPolyline(getBoundsPoints(layer.getContent()));
                }
            }
        } else {
            // Dropping the helper turns off every snapping branch until the next build.
            stickHelper = null;
        }
    }

    /**
     * Places the view so selectRect's top-left corner, at half of boxSize, lands on the layer's
     * scaled origin. Example: offset 10, x 100, scale 0.5, boxSize 187 give translationX 10 + 50 -
     * 93.5 = -33.5.
     */
    private void updateTranslation(float x, float y) {
        setTranslationX(offsetOnScreen[0] + x * scale - boxSize / 2);
        setTranslationY(offsetOnScreen[1] + y * scale - boxSize / 2);
    }

    @Override
    public boolean isKeepAspectRatio() {
        return selectLayer != null && selectLayer.getContent().isLockScale();
    }

    @Override
    public void notifyTouchState(View view, int state) {
        // Only the first down of a drag takes effect. The moving flag blocks the extra down that
        // onScroll sends.
        if (state == MotionEvent.ACTION_DOWN && !moving) {
            // A null view means a drag on the body, which is treated like the move icon.
            String name = view == null ? "move" : "" + view.getTag();
            // Snapping is built for moves, and for resizes only near 0 degrees. Adding and
            // subtracting 0.05 around % 360 maps 359.99 to -0.01, so its magnitude 0.01 passes the
            // 0.02 test. An angle of 90 fails it.
            if ("move".equals(name) || ("zoom".equals(name) && Math.abs((selectLayer.getContent().getRotation() + 0.05f) % 360 - 0.05f) < 0.02)) {
                ViewParent parent = getParent();
                if (parent != null && parent instanceof DrawingViewContainer) {
                    PageModel model = ((DrawingViewContainer) parent).getLayerManager();
                    if (model != null) buildStickLines(model);
                }
            }

            if (selectLayer != null) selectLayer.updateIndex(name, state);
            moving = true;

            // Over 200ms the dragged icon fades to full and the others fade out. A body drag has
            // no view, so all four fade out.
            ObjectAnimator.ofInt(zoomIcon, "imageAlpha", zoomIcon.getImageAlpha(), view == zoomIcon ? 255 : 0).setDuration(200).start();
            ObjectAnimator.ofInt(moveIcon, "imageAlpha", moveIcon.getImageAlpha(), view == moveIcon ? 255 : 0).setDuration(200).start();
            ObjectAnimator.ofInt(deepIcon, "imageAlpha", deepIcon.getImageAlpha(), view == deepIcon ? 255 : 0).setDuration(200).start();
            ObjectAnimator.ofInt(rotateIcon, "imageAlpha", rotateIcon.getImageAlpha(), view == rotateIcon ? 255 : 0).setDuration(200).start();
        } else if (state == MotionEvent.ACTION_UP && moving) {
            moving = false;
            // Size may have changed during the drag, so icon placement is recomputed before the
            // icons fade back in.
            updateIconVisibility();
            if (zoomIcon.getImageAlpha() != 255)
                ObjectAnimator.ofInt(zoomIcon, "imageAlpha", zoomIcon.getImageAlpha(), 255).setDuration(200).start();
            if (moveIcon.getImageAlpha() != 255)
                ObjectAnimator.ofInt(moveIcon, "imageAlpha", moveIcon.getImageAlpha(), 255).setDuration(200).start();
            if (deepIcon.getImageAlpha() != 255)
                ObjectAnimator.ofInt(deepIcon, "imageAlpha", deepIcon.getImageAlpha(), 255).setDuration(200).start();
            if (rotateIcon.getImageAlpha() != 255)
                ObjectAnimator.ofInt(rotateIcon, "imageAlpha", rotateIcon.getImageAlpha(), 255).setDuration(200).start();
            if (selectLayer != null) {
                selectLayer.updateIndex(view == null ? "move" : "" + view.getTag(), state);
            }
            resetStick();
        }
    }

    /**
     * Writes the angle to the layer and reads it back to rotate the frame, so the frame follows
     * the layer's stored value. base is not read.
     */
    @Override
    public void notifyRotation(int base, float angle) {
        if (selectLayer != null) {
            selectLayer.getContent().setRotation(angle);
            setRotation(selectLayer.getContent().getRotation());
            selectLayer.invalidate(true);
            if (notifyChange) {
                ViewParent parent = getParent();
                if (parent != null && parent instanceof DrawingViewContainer) {
                    ((DrawingViewContainer) parent).refreshHint();
                }
            }
        }
    }

    /**
     * variable 1 only reports a size index change. Otherwise the method rejects widths or heights
     * below the smaller of half an icon and the current scaled size, so small layers can still
     * grow. Example: iconSize 72 and width 200 reject any dw under 36. Deltas arrive in view
     * pixels and are converted to canvas units.
     */
    @Override
    public void notifyResize(int variable, float dx, float dy, float dw, float dh) {
        if (variable == 1) {
            selectLayer.updateIndex("size", 1);
            return;
        }
        if (selectLayer == null || dw < Math.min(iconSize * .5f, selectLayer.getContent().getW() * scale) || dh < Math.min(iconSize * .5f, selectLayer.getContent().getH() * scale))
            return;
        dw = dw / scale;
        dx = dx / scale;
        dh = dh / scale;
        dy = dy / scale;

        if (stickEnabled && stickHelper != null && stickHelper.isActive()) {
            app.layer.Layer content = selectLayer.getContent();
            // Same near-zero angle test as in notifyTouchState. Rotated layers resize without
            // snapping.
            float rotation = Math.abs((content.getRotation() + 0.05f) % 360 - 0.05f);
            // With a locked aspect ratio the resize is symmetric about the centre. An x hit
            // shrinks the width by twice the offset and shifts x once, and y follows by the ratio.
            // Example: ratio 2 and offset 4 change dw by 8 and dh by 4, and move dx by 4 and dy by
            // 2. y is tried only when x has no hit.
            if (content.isLockScale()) {
                if (rotation < 0.02) {
                    float hw = dw / dh;
                    float xo = stickHelper.snap(0, dx + dw, dx);
                    if (Math.abs(xo) > 0.00001 && stickHelper.getHits()[0] != null) {
                        // The sign of the offset flips depending on which side of the centre the
                        // target lies.
                        xo = stickHelper.getHits()[0].getValue() < content.getCenterX() ? xo * -1 : xo;
                        dw -= xo * 2;
                        dx += xo;
                        float yo = xo / hw;
                        dh -= yo * 2;
                        dy += yo;
                    } else {
                        float yo = stickHelper.snap(1, dy + dh, dy);
                        if (Math.abs(yo) > 0.00001 && stickHelper.getHits()[1] != null) {
                            yo = stickHelper.getHits()[1].getValue() < content.getCenterY() ? yo * -1 : yo;
                            dh -= yo * 2;
                            dy += yo;
                            xo = yo * hw;
                            dw -= xo * 2;
                            dx += xo;
                        }
                    }
                    PointSnapper.Hit[] hits = stickHelper.getHits();
                    updateGuideLine(0, content, hits[0], dx);
                    updateGuideLine(1, content, hits[1], dy);
                }
            } else if (rotation < 0.02) {
                dw -= stickHelper.snap(0, dx + dw);
                dh -= stickHelper.snap(1, dy + dh);
                PointSnapper.Hit[] hits = stickHelper.getHits();
                updateGuideLine(0, selectLayer.getContent(), hits[0], dx);
                updateGuideLine(1, selectLayer.getContent(), hits[1], dy);
            }
        }

        // Applies the geometry in canvas units, then rebuilds the bounds, moves to the new origin,
        // and requests layout for the new measured size.
        selectLayer.resize3(dx, dy, dw, dh);
        updateBounds();
        updateTranslation(dx, dy);
        requestLayout();
        selectLayer.invalidate(true);
        if (notifyChange) {
            ViewParent parent = getParent();
            if (parent != null && parent instanceof DrawingViewContainer) {
                ((DrawingViewContainer) parent).refreshHint();
            }
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Border and guide lines are painted before the children, so the icons appear on top of
        // them.
        drawSelectBorder(canvas);
        drawGuideLines(canvas);
        super.dispatchDraw(canvas);
    }

    /**
     * Centre of the layer in screen pixels, based on viewLocation from the last updateOffset.
     * Returns zeros when nothing is selected.
     */
    @Override
    public float[] getLayerLocationCenter() {
        app.layer.Layer layer = selectLayer == null ? null : selectLayer.getContent();
        if (layer == null) {
            return new float[]{0, 0};
        } else {
            return new float[]{
                    viewLocation[0] + layer.getX() * scale + layer.getW() * scale / 2,
                    viewLocation[1] + layer.getY() * scale + layer.getH() * scale / 2
            };
        }
    }

    /**
     * Scaled layer rectangle relative to the drawing view, without the screen offset. It is empty
     * when nothing is selected.
     */
    @Override
    public RectF getLayerLocationRect() {
        app.layer.Layer layer = selectLayer == null ? null : selectLayer.getContent();
        if (layer == null) {
            return new RectF();
        } else {
            RectF rect = new RectF(0, 0, layer.getW() * scale, layer.getH() * scale);
            rect.offset(layer.getX() * scale, layer.getY() * scale);
            return rect;
        }
    }

    @Override
    public float getLayerLocationRotation() {
        return selectLayer == null ? 0 : selectLayer.getContent().getRotation();
    }

    @Nullable
    public Layer getSelectLayer() {
        return selectLayer;
    }

    public void init(Context context, AttributeSet attrs) {
        dashColor = Color.WHITE;

        // Every size comes from dp values, so the frame looks the same at any density.
        iconSize = ImageUtils.dpToPx(context, 36);
        boxSize = (int) (iconSize * 2.6f);
        thinSize = ImageUtils.dpToPx(context, 3);
        dashSize = ImageUtils.dpToPx(context, 3.6f);
        borderWidth = ImageUtils.dpToPx(context, 2.2f);
        guideWidth = ImageUtils.dpToPx(context, 1);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LayerControlView);
            stickEnabled = a.getBoolean(R.styleable.LayerControlView_lcv_stick, true);
            dashColor = a.getColor(R.styleable.LayerControlView_lcv_dash_color, dashColor);

            a.recycle();
        }

        // The view stays hidden until setSelectLayer receives a layer.
        setVisibility(GONE);
        setClipToPadding(false);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderWidth);

        gestureDetector = new GestureDetector(context, this);
        paint.setTextSize(iconSize * .3f);
        paint.setTextAlign(Paint.Align.CENTER);
        // The border uses a shadow layer on a shape, which needs software rendering below API 28.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
        // Icons added later draw above earlier ones. Deep sits top-left, lock bottom-left, zoom
        // bottom-right, and move at the right edge centre. Rotate gets its gravity in
        // updateIconVisibility.
        deepIcon = addIconView(R.mipmap.ic_control_deep, iconSize);
        deepIcon.setTag("deep");
        deepIcon.setOnClickListener(this);
        ((LayoutParams) deepIcon.getLayoutParams()).gravity = Gravity.LEFT | Gravity.TOP;

        lockIcon = addIconView(R.mipmap.ic_control_lock, iconSize);
        lockIcon.setTag("lock");
        lockIcon.setVisibility(GONE);
        lockIcon.setOnClickListener(this);
        ((LayoutParams) lockIcon.getLayoutParams()).gravity = Gravity.LEFT | Gravity.BOTTOM;

        zoomIcon = addIconView(R.mipmap.ic_control_zoom, iconSize);
        zoomIcon.setTag("zoom");
        zoomIcon.setOnTouchListener(new RectResizeTouchListener(this));
        ((LayoutParams) zoomIcon.getLayoutParams()).gravity = Gravity.RIGHT | Gravity.BOTTOM;

        moveIcon = addIconView(R.mipmap.ic_control_move, iconSize);
        moveIcon.setTag("move");
        moveIcon.setOnTouchListener(new ScrollTouchListener(this));
        LayoutParams layoutParams = (LayoutParams) moveIcon.getLayoutParams();
        layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        // A zero right margin pushes the move icon further out than the corner icons.
        layoutParams.rightMargin = 0;

        rotateIcon = addIconView(R.mipmap.ic_control_rotate, iconSize);
        rotateIcon.setTag("rotate");
        rotateIcon.setOnTouchListener(new RotateTouchListener(this));
    }

    /**
     * Passes deep and lock clicks to the parent's LayerListener, using the icon tag as the action
     * name.
     */
    @Override
    public void onClick(View v) {
        ViewParent parent = getParent();
        if (parent != null && parent instanceof DrawingViewContainer) {
            LayerListener listener = ((DrawingViewContainer) parent).getLayerTouchListener();
            if (listener != null)
                listener.onLayerChanged(selectLayer, v == null ? "click" : "" + v.getTag());
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Records the start position for onScroll. Returning false does not stop the gesture,
        // because onTouchEvent keeps consuming events.
        if (selectLayer != null) downPoint.set(selectLayer.getContent().getX(), selectLayer.getContent().getY());
        return false;
    }

    /**
     * Children are measured with the parent's specs. Its own size is the selection plus boxSize,
     * so the corner icons fit, or zero when nothing is selected.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measuredSize.set(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
        }
        if (!selectRect.isEmpty())
            setMeasuredDimension((int) (selectRect.width() + boxSize), (int) (selectRect.height() + boxSize));
        else
            setMeasuredDimension(0, 0);
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // ignore
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Disabled layers ignore drags. The drag state starts on the first scroll over 5 pixels on
        // either axis.
        if (selectLayer == null || selectLayer.getContent().isDisabled()) return false;
        if ((Math.abs(distanceX) > 5 || Math.abs(distanceY) > 5) && !moving) {
            notifyTouchState(null, MotionEvent.ACTION_DOWN);
        }

        app.layer.Layer content = selectLayer.getContent();

        if (stickEnabled && stickHelper != null && stickHelper.isActive()) {
            // Layers rotated more than 0.2 degrees snap by centre only.
            boolean rule = Math.abs(content.getRotation() % 360) > 0.2f;

            // Uses raw screen coordinates so the moving, rotated view does not feed back into the
            // delta. Example: a 30px finger move at scale 0.5 moves the layer 60 units.
            content.setX(clampPosition(0, downPoint.x + (e2.getRawX() - e1.getRawX()) / scale, content.getW(), rule));
            content.setY(clampPosition(1, downPoint.y + (e2.getRawY() - e1.getRawY()) / scale, content.getH(), rule));

            PointSnapper.Hit[] hits = stickHelper.getHits();
            updateGuideLine(0, content, hits[0], content.getX());
            updateGuideLine(1, content, hits[1], content.getY());

            postInvalidate();
        } else {
            content.setX(downPoint.x + (e2.getRawX() - e1.getRawX()) / scale);
            content.setY(downPoint.y + (e2.getRawY() - e1.getRawY()) / scale);
        }

        selectLayer.redraw();
        updateTranslation(content.getX(), content.getY());
        if (notifyChange) {
            ViewParent parent = getParent();
            if (parent != null && parent instanceof DrawingViewContainer) {
                ((DrawingViewContainer) parent).refreshHint();
            }
        }
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        // ignore
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // 如果父容器实现了手势监听, 则将单击事件交给它处理
        ViewParent parent = getParent();
        if (parent != null && parent instanceof GestureDetector.OnGestureListener) {
            ((GestureDetector.OnGestureListener) parent).onSingleTapUp(e);
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super runs first so ordinary view click handling still happens. Plain bitmap, locked or
        // missing layers are refused.
        super.onTouchEvent(event);
        if (selectLayer == null || selectLayer instanceof PlainBitmapLayer || selectLayer.getContent().isLock())
            return false;

        // A down outside selectRect, inside the icon margin, returns false so the touch falls
        // through to views beneath.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && !selectRect.contains(event.getX(), event.getY()))
            return false;
        gestureDetector.onTouchEvent(event);
        // The up of the last pointer ends the drag, restoring the icons and clearing snap state.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && event.getPointerCount() == 1) {
            notifyTouchState(null, MotionEvent.ACTION_UP);
        }
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    public void setSelectLayer(@Nullable DrawingView drawingView, @Nullable Layer layer, int[] canvasLocationOnScreen) {
        // Scale and offset are updated only when a two-element location is given. Otherwise the
        // previous values are kept.
        if (canvasLocationOnScreen != null && canvasLocationOnScreen.length == 2)
            updateOffset(drawingView, canvasLocationOnScreen);
        // Group bounds are recomputed only when switching to a different group.
        if (layer != null && selectLayer != layer && layer instanceof GroupLayer) {
            ((GroupLayer) layer).updateGroupBounds();
        }
        selectLayer = layer;
        if (selectLayer == null) {
            setVisibility(GONE);
            selectRect.setEmpty();
            dashRect.setEmpty();
            updateControls(null);
        } else {
            // Bounds must come before translation and controls, since both use selectRect and
            // scale. The view is made visible last.
            updateBounds();
            updateTranslation(selectLayer.getContent().getX(), selectLayer.getContent().getY());
            setRotation(layer.getContent().getRotation());
            updateControls(layer);
            setVisibility(VISIBLE);
        }
        requestLayout();
    }

    public void updateLayerPosition(DrawingView drawingView, int[] canvasLocationOnScreen) {
        // Nothing changes without a drawing view. Scale and offset are refreshed first because
        // bounds and translation depend on them.
        if (!updateOffset(drawingView, canvasLocationOnScreen)) return;
        if (selectLayer == null) return;
        updateBounds();
        updateTranslation(selectLayer.getContent().getX(), selectLayer.getContent().getY());
        requestLayout();
    }

    public void setNotifyLayerChange(boolean notifyLayerChange) {
        this.notifyChange = notifyLayerChange;
    }

    /**
     * Takes effect when the next drag builds or drops the snapper, and onScroll and notifyResize
     * check it on every event.
     */
    public void setStickMove(boolean stick) {
        this.stickEnabled = stick;
    }
}
