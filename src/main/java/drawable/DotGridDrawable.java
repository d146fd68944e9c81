/*
 * Draws a white background covered by a grid of light gray dots sized from the canvas's short
 * side, with the grid fit to the canvas size rather than to the drawable's bounds. draw recomputes
 * the dot size and point array on every call, and the lazily built Paint keeps color and alpha
 * between calls. setEnabled asks for a redraw at once, while setSuppressed only takes effect at
 * the next draw that something else triggers.
 */
package drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class DotGridDrawable extends Drawable {

    @Nullable
    private Paint paint;

    /**
     * Number of dot cells across the short side; draw divides the short side by twice this to get
     * the dot size d.
     */
    private int columns = 16;

    private boolean enabled = true;
    private boolean suppressed = false;

    public Paint getPaint() {
        if (paint == null) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.LTGRAY);
        }
        return paint;
    }

    public void setSuppressed(boolean suppressed) {
        this.suppressed = suppressed;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        invalidateSelf();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (!enabled) return;
        if (suppressed) return;

        // This is float division. With 16 columns and a 100 px short side, d = 100 / 32 =
        // 3.125.
        float d = Math.min(canvas.getWidth(), canvas.getHeight()) / (columns * 2f);
        // r is half a dot, and each cell is 2d = 4r wide, so its two dot centers sit at offsets r
        // and 3r on both axes; with d = 3.125 that is 1.5625 and 4.6875 inside a 6.25 px cell.
        float r = d / 2;

        // Shadows the field. This is the cells needed to cover the width, plus one so the edge is
        // filled. Example: 100 px with d = 3.125 gives (32 + 0.5) / 2 = 16, so 17.
        int columns = (int) ((canvas.getWidth() / d + 0.5) / 2) + 1;
        int rows = (int) ((canvas.getHeight() / d + .5f) / 2) + 1;

        // Four floats per cell, the x,y pairs of its two points, in the flat layout
        // Canvas.drawPoints reads.
        float[] vertices = new float[columns * rows * 4];

        // two diagonally offset dots per cell
        int xi = 0;
        for (int y = 0; y < rows; ++y) {
            for (int x = 0; x < columns; ++x) {
                vertices[xi++] = x * d * 2 + r;
                vertices[xi++] = y * d * 2 + r;
                vertices[xi++] = x * d * 2 + r * 3;
                vertices[xi++] = y * d * 2 + r * 3;
            }
        }

        canvas.clipRect(0, 0, canvas.getWidth(), canvas.getHeight());
        canvas.drawColor(Color.WHITE);

        // Alpha from setAlpha lives on this paint, so it fades the dots but not the white fill
        // drawn above.
        Paint paint = getPaint();
        paint.setStrokeWidth(d * 2 / 2);
        canvas.drawPoints(vertices, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        getPaint().setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
