/*
 * Draws laid-out text onto a Canvas with a Paint: glyphs first as filled text, then line segments
 * as one stroked path, so the lines land on top. draw records the paint's alpha in a field, and
 * applyAlpha stamps it onto any color. This lets subclasses switch colors while keeping the
 * layer's opacity. Subclasses override drawTexts, drawLines or draw and read their settings from
 * the params map through getIntParam. draw puts the paint's original color and alpha back at the
 * end.
 */
package app.render;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import androidx.core.graphics.ColorUtils;

import app.image2.TextLayouter.Glyph;
import app.image2.TextLayouter.LayoutResult;
import app.image2.TextLayouter.Segment;

import java.util.HashMap;
import java.util.List;

public class LayerRenderer {

    private HashMap params;
    private int alpha = 255;

    public void draw(Canvas canvas, Paint paint, LayoutResult textLayout, float font) {
        int color = paint.getColor();
        alpha = paint.getAlpha();
        // For example, with paint alpha 128 the color is rewritten with alpha 128, and a subclass
        // that later calls applyAlpha with opaque white also gets alpha 128.
        applyAlpha(paint, color);
        if (textLayout.glyphs != null && textLayout.glyphs.size() > 0) {
            paint.setStyle(Paint.Style.FILL);
            drawTexts(canvas, paint, textLayout.glyphs, font);
        }
        if (textLayout.segments != null && textLayout.segments.size() > 0) {
            drawLines(canvas, paint, textLayout.segments, font);
        }
        paint.setColor(color);
        paint.setAlpha(alpha);
    }

    public void drawLines(Canvas canvas, Paint paint, List<Segment> segments, float font) {
        paint.setStyle(Paint.Style.STROKE);
        // The width scales with the font: font 30 gives 2.
        paint.setStrokeWidth(font / 15);
        Path path = new Path();
        for (int i = 0, len = segments.size(); i < len; i++) {
            Segment s = segments.get(i);
            path.moveTo(s.startX, s.startY);
            path.lineTo(s.endX, s.endY);
        }
        canvas.drawPath(path, paint);
    }

    public void drawTexts(Canvas canvas, Paint paint, List<Glyph> glyphs, float font) {
        for (int i = 0, len = glyphs.size(); i < len; i++) {
            Glyph g = glyphs.get(i);

            if (g.latin) {
                // rotated glyph: drawn turned by 90 degrees around its own origin
                canvas.save();
                // After rotating by 90 degrees the x axis points down, so text drawn at -width
                // runs down to the translated point. The offsets shift it by fractions of the
                // glyph width.
                canvas.translate(g.x + g.width * 0.16f, g.y + g.width * 0.08f);
                canvas.rotate(90);
                canvas.drawText(g.text, -g.width, 0, paint);
                canvas.restore();
            } else {
                canvas.drawText(g.text, g.x, g.y, paint);
            }
        }
    }

    public int getIntParam(String key, int defaultValue) {
        if (key != null && params != null) {
            try {
                Object value = params.get(key);
                if (value != null && value instanceof Number) {
                    // A map read back from JSON holds its numbers as Double.
                    return ((Number) value).intValue();
                } else if (value != null && value instanceof String) {
                    // A numeric string such as "12" gives 12. Anything unparsable throws, is
                    // caught, and the default is returned.
                    return Integer.parseInt((String) value);
                }
            } catch (Exception e) {
            }
        }
        return defaultValue;
    }

    public void applyAlpha(Paint paint, int color) {
        paint.setColor(ColorUtils.setAlphaComponent(color, alpha));
    }

    public LayerRenderer setParams(HashMap params) {
        this.params = params;
        return this;
    }
}
