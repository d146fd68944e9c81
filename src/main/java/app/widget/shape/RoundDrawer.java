/*
 * Paints a rounded rectangle with an optional fill and an optional stroke inside bounds set
 * through setBounds, with the corner radius capped at half the smaller side. readAttributes loads
 * the values from the RoundLayout attributes and creates the paint only when a color is nonzero.
 * draw does nothing while there is no paint, so colors given later through the setters draw only
 * once readAttributes has created it. Fill is drawn before stroke, so the stroke sits on top.
 */
package app.widget.shape;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlazo.R;

import app.file.DeviceUtils;

public class RoundDrawer {

    private float radius;  // 圆角半径
    private int fillColor;     // 0表示无填充色
    private int strokeColor; // 0表示无边框，否则有边框
    private float strokeWidth;   // 边框宽度，0表示无边框，否则有边框
    private Paint paint;  // 没有颜色属性时不需要画笔
    private final RectF bounds = new RectF();   // 绘制区域

    /**
     * The paint is created lazily and reused; draw resets its color and style before every use.
     */
    private Paint ensurePaint(){
        if(paint == null){
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setAntiAlias(true);
        }
        return paint;
    }

    public void draw(@NonNull View view, @NonNull Canvas canvas) {
        if(paint == null || bounds.isEmpty()){
            return;
        }
        // For example, a 100×40 area with radius 30 gives r = 20; a radius of 0 draws square
        // corners through drawRect.
        float r = Math.min(Math.min(bounds.width(),bounds.height())/2,radius);
        if(fillColor != 0){
            paint.setColor(fillColor);
            paint.setStyle(Paint.Style.FILL);
            if(r > 0){
                canvas.drawRoundRect(bounds,r,r,paint);
            }else {
                canvas.drawRect(bounds,paint);
            }
        }
        if(strokeColor != 0 && strokeWidth > 0){
            paint.setColor(strokeColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            // The stroke is inset by half its width so that it lies entirely inside the bounds,
            // e.g. a width of 4 moves each edge in by 2.
            RectF temp = new RectF(bounds);
            temp.inset(strokeWidth/2,strokeWidth/2);
            if(r > 0){
                canvas.drawRoundRect(temp,r,r,paint);
            }else {
                canvas.drawRect(temp,paint);
            }
        }
    }

    public void readAttributes(@NonNull View view, Context context, @Nullable AttributeSet attrs) {
        if(attrs != null){
            float r,w;int fc,bc;
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundLayout);
            r = typedArray.getDimension(1/*corner_dimension*/,DeviceUtils.dpToPx(8));
            w = typedArray.getDimension(3/*stroke_width_dimension*/,DeviceUtils.dpToPx(0));
            // The default stroke color is nonzero, but the default width is 0, so no stroke is
            // drawn unless a width is given; the paint is still created because of this color.
            bc = typedArray.getColor(2, 0x22121212);
            fc = typedArray.getColor(0, 0x00000000);
            typedArray.recycle();

            setRadius(r);
            setStrokeWidth(w);
            setStrokeColor(bc);
            setFillColor(fc);

            if(fc != 0 || bc != 0){
               ensurePaint();
            }

        }
    }

    /**
     * The area starts at the view's origin and ignores padding.
     */
    public void setBounds(@NonNull View view, int w, int h) {
        bounds.set(0, 0, w, h);
    }

    public int getFillColor() {
        return fillColor;
    }

    public float getRadius() {
        return radius;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

}
