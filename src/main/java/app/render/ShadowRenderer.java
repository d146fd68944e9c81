/*
 * Wraps the base draw in a zero-offset shadow layer whose radius is v1 percent of the font
 * (default 28, so font 50 gives 14). Its color is c1, or the paint color when c1 is absent. The
 * shadow is cleared afterwards.
 */
package app.render;

import android.graphics.Canvas;
import android.graphics.Paint;

import app.image2.TextLayouter.LayoutResult;

import java.util.HashMap;

public class ShadowRenderer extends LayerRenderer {

    public static HashMap shadowParams(int color, int alpha) {
        HashMap params = new HashMap();
        // A color of 0 is not stored, so draw falls back to the paint color.
        if (color != 0) {
            params.put("c1", color);
        }
        params.put("v1", Math.min(100, Math.max(0, alpha)));
        return params;
    }

    @Override
    public void draw(Canvas canvas, Paint paint, LayoutResult textLayout, float layoutFont) {
        paint.setShadowLayer(layoutFont * getIntParam("v1", 28) / 100, 0, 0, getIntParam("c1", paint.getColor()));
        super.draw(canvas, paint, textLayout, layoutFont);
        paint.clearShadowLayer();
    }
}
