/*
 * Paints a translucent fill and a dashed outline over each visible, unlocked layer of a
 * DrawingView, placed to match where the drawing appears inside its container. setTargetView
 * records the drawing's on-screen offset from the container origin and its combined scale. onDraw
 * applies that offset, then walks the controller's layer list followed by its address layer.
 * drawLayer positions and rotates the canvas per layer, colours text and bitmap layers
 * differently, recurses into group layers and skips SVG controllers.
 */
package cn.quavatro.drawing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;

import app.image3.ImageUtils;
import app.layer2.BitmapLayer;
import app.layer2.GroupLayer;
import app.layer2.Layer;
import app.layer2.SvgController;
import app.layer2.TextPresenter;

import java.util.HashMap;
import java.util.List;

public class LayerHintView extends View {
    private final Paint paint;
    private DrawingView targetView;
    private final int[] location = new int[2];
    private final RectF bounds = new RectF();
    private float scale;
    /**
     * The dash and the gap share one length, and the stroke width also serves as the corner radius
     * in drawBorder.
     */
    private final int strokeWidth, dashLength;

    public LayerHintView(Context context) {
        super(context);
        if (Build.VERSION.SDK_INT < 23) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.dashLength = ImageUtils.dpToPx(context, 2.6f);
        this.strokeWidth = ImageUtils.dpToPx(context,1.2f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setPathEffect(new DashPathEffect(new float[]{dashLength, dashLength}, 0));
    }

    /**
     * Translates to the layer's scaled position and rotates about its scaled centre; save and
     * restoreToCount keep these transforms nested, so a group's children are drawn relative to the
     * group. Each box is drawn twice, filled then stroked, and the style is set back to STROKE
     * afterwards.
     */
    private void drawLayer(Canvas canvas, Layer sticker, float scale, HashMap<String, String> vars) {
        if (sticker == null || !sticker.isVisibleIn(vars) || sticker.getContent().isLock() || sticker instanceof SvgController) { // 不可见/锁定/svg
            return;
        }
        app.layer.Layer layer = sticker.getContent();
        int save = canvas.save();
        canvas.translate(layer.getX() * scale, layer.getY() * scale);
        canvas.rotate(layer.getRotation(), layer.getW() * scale / 2f, layer.getH() * scale / 2f);
        if (sticker instanceof TextPresenter) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0x28FF5A5A);
            drawBorder(canvas, paint, layer, scale);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(0xFFFF5A5A);
            drawBorder(canvas, paint, layer, scale);
        } else if (sticker instanceof BitmapLayer) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0x28BB86FC);
            drawBorder(canvas, paint, layer, scale);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(0xFFBB86FC);
            drawBorder(canvas, paint, layer, scale);
        } else if (sticker instanceof GroupLayer) {
            drawLayers(canvas, ((GroupLayer) sticker).getLayerList(), scale, vars);
        }
        canvas.restoreToCount(save);
    }

    /**
     * Insets the box by the scaled padding on every side.
     */
    private void drawBorder(Canvas canvas, Paint paint, app.layer.Layer layer, float scale) {
        float padding = layer.getPadding() * scale;
        bounds.set(padding, padding, layer.getW() * scale - padding, layer.getH() * scale - padding);
        canvas.drawRoundRect(bounds, strokeWidth, strokeWidth, paint);
    }

    private void drawLayers(Canvas canvas, List<Layer> list, float scale, HashMap<String, String> vars) {
        int c = list.size();
        for (int i = 0; i < c; i++) {
            drawLayer(canvas, list.get(i), scale, vars);
        }
    }

    /**
     * The offset is the drawing's on-screen position minus the container's content origin, and the
     * scale multiplies the view scale by the controller's scale; a null view sets both to zero.
     */
    public void setTargetView(DrawingView view, int[] container) {
        targetView = view;
        if (targetView != null) {
            targetView.getLocationOnScreen(location);
            location[0] -= container[0];
            location[1] -= container[1];
            scale = targetView.getScaleX() * targetView.getLayerController().getScale();
        } else {
            location[1] = location[0] = 0;
            scale = 0;
        }
        invalidate();
    }

    /**
     * Once detached, the cleared target makes onDraw draw nothing.
     */
    @Override
    public void onDetachedFromWindow() {
        targetView = null;
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (targetView == null) return;
        canvas.translate(location[0], location[1]);
        drawLayers(canvas, targetView.getLayerController().getLayers(), scale, targetView.getLayerController().getVariables());
        drawLayer(canvas, targetView.getLayerController().getAddress(), scale, targetView.getLayerController().getVariables());
    }

    /**
     * Always takes the full size offered by the parent, whatever the measure mode.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }
}
