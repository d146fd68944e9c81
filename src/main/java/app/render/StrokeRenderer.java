/*
 * Draws glyphs as outlines only, with stroke width font / (16 + v1 / 5). v1 defaults to 50 and is
 * clamped to 0..100 by strokeParams, so font 52 gives 2. Lines use the base drawing.
 */
package app.render;

import android.graphics.Canvas;
import android.graphics.Paint;

import app.image2.TextLayouter.Glyph;

import java.util.HashMap;
import java.util.List;

public class StrokeRenderer extends LayerRenderer {

    public static HashMap strokeParams(int v1) {
        HashMap params = new HashMap();
        params.put("v1", Math.min(100, Math.max(0, v1)));
        return params;
    }

    @Override
    public void drawTexts(Canvas canvas, Paint paint, List<Glyph> glyphs, float font) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(font / (16f + getIntParam("v1", 50) / 5f));
        super.drawTexts(canvas, paint, glyphs, font);
    }
}
