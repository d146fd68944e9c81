/*
 * Draws text with an outline by drawing each glyph or segment twice. The first pass uses the
 * outline color c1 (white by default) with a widened stroke, and the second uses the original
 * color on top. The outline width is font / 4 scaled by the percentage v1, default 60, so font 40
 * gives 6. The second pass is skipped when the text and outline colors are equal.
 */
package app.render;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import app.image2.TextLayouter.Glyph;
import app.image2.TextLayouter.Segment;

import java.util.HashMap;
import java.util.List;

public class OutlineRenderer extends LayerRenderer {

    private float scaleStroke(float font) {
        return (font / 4f) * getIntParam("v1", 60) / 100f;
    }

    public static HashMap outlineParams(int color, int width) {
        HashMap params = new HashMap();
        params.put("c1", color);
        params.put("v1", width);
        return params;
    }

    @Override
    public void drawLines(Canvas canvas, Paint paint, List<Segment> segments, float font) {
        int outlineColor = getIntParam("c1", Color.WHITE);
        int color = paint.getColor();
        // outline
        applyAlpha(paint, outlineColor);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(scaleStroke(font));
        // The base sets the line's stroke to font / 15, so the font passed here is widened until
        // that stroke is the line plus the outline.
        super.drawLines(canvas, paint, segments, font + 15 * scaleStroke(font));
        // text color
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        if (color != outlineColor) {
            // The base call sets the stroke style and the font / 15 width again, so this pass
            // draws the plain line.
            super.drawLines(canvas, paint, segments, font);
        }
    }

    @Override
    public void drawTexts(Canvas canvas, Paint paint, List<Glyph> glyphs, float font) {
        int outlineColor = getIntParam("c1", Color.WHITE);
        int color = paint.getColor();
        // outline
        applyAlpha(paint, outlineColor);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(scaleStroke(font));
        super.drawTexts(canvas, paint, glyphs, font);
        // text color
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        if (color != outlineColor) {
            super.drawTexts(canvas, paint, glyphs, font);
        }
    }
}
