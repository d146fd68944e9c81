/*
 * Fills the whole canvas with one rounded rectangle, using a lazily created Paint that starts
 * fully transparent, so nothing shows until a color or shader is set. Constructors and setters
 * write color, shader and shadow straight into that Paint, and all setters except setAlpha call
 * invalidateSelf. draw reads the canvas size each time, not getBounds.
 */
package drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class RoundRectDrawable extends Drawable {

    @Nullable
    private Paint paint;

    /**
     * Reused rectangle reset at every draw, so drawing allocates no new RectF.
     */
    private RectF bounds = new RectF();

    private float radius;

    public RoundRectDrawable() {
    }

    public RoundRectDrawable(float radius) {
        this.radius = radius;
    }

    public RoundRectDrawable(float radius, int color) {
        this.radius = radius;
        getPaint().setColor(color);
    }

    /**
     * The shadow is added only when the fill color and the shadow color are both non-transparent
     * and the blur radius is positive; otherwise the Paint gets no shadow layer.
     */
    public RoundRectDrawable(float radius, int color, float shaderRadius, float shaderDx, float shaderDy, @ColorInt int shaderColor) {
        this.radius = radius;
        getPaint().setColor(color);
        if (color != Color.TRANSPARENT && shaderColor != Color.TRANSPARENT && shaderRadius > 0) {
            getPaint().setShadowLayer(shaderRadius, shaderDx, shaderDy, shaderColor);
        }
    }

    public Paint getPaint() {
        if (paint == null) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.TRANSPARENT);
        }
        return paint;
    }

    public float getRadius() {
        return radius;
    }

    public void setColor(int color) {
        getPaint().setColor(color);
        invalidateSelf();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidateSelf();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        bounds.set(0, 0, canvas.getWidth(), canvas.getHeight());
        // A canvas with zero width or height draws nothing.
        if (!bounds.isEmpty()) {
            // the corner radius never exceeds the shorter side
            float radius = Math.min(canvas.getWidth(), canvas.getHeight());
            // Example: on a 200 x 80 canvas a stored radius of 100 is cut to 80, while a radius of
            // 12 is used as is.
            if (!(this.radius > radius)) {
                radius = this.radius;
            }
            canvas.drawRoundRect(bounds, radius, radius, getPaint());
        }
    }

    public void setShader(Shader shader) {
        getPaint().setShader(shader);
        invalidateSelf();
    }

    public void setShadowLayer(float shaderRadius, float shaderDx, float shaderDy, @ColorInt int shaderColor) {
        getPaint().setShadowLayer(shaderRadius, shaderDx, shaderDy, shaderColor);
        invalidateSelf();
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
