/*
 * Draws a rounded, optionally shadowed background for the view that uses it, then clips the canvas
 * to the same rounded shape. readAttributes builds the fill paint and its shadow layer from the
 * ElevationLayout attributes and sets elevation, which also serves as the corner radius.
 * onSizeChanged turns the padded view area into bounds and a clip path, so it must run after
 * readAttributes. draw paints first and clips second, so whatever the view draws afterwards stays
 * inside the rounded shape.
 */
package app.widget.shape;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlazo.R;

import app.file.DeviceUtils;
import app.image3.ImageUtils;

public class ElevationDrawer {

    private RectF bounds = new RectF();
    /**
     * Serves as the corner radius of both the painted rectangle and the clip path; 0 means that no
     * clip is applied.
     */
    private float elevation;
    private Paint shadowPaint;
    private Path clipPath;

    public ElevationDrawer(){
    }

    public void draw(@NonNull View view, @NonNull Canvas canvas){
        if(shadowPaint != null && !bounds.isEmpty()){
            // The corner radius is capped at the canvas's smaller side, e.g. an elevation of 20 on
            // a 10 px high canvas gives 10.
            float radius = Math.min(Math.min(canvas.getWidth(),canvas.getHeight()),elevation);
            canvas.drawRoundRect(bounds,radius,radius,shadowPaint);
        }
        if(clipPath != null && !clipPath.isEmpty()){
            canvas.clipPath(clipPath, Region.Op.INTERSECT);
        }
    }

    public void readAttributes(@NonNull View view, Context context, @Nullable AttributeSet attrs) {
        if(attrs != null){
            float sx,sy,r;int color,sc;
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ElevationLayout);

            // A color of 0 leaves shadowPaint null, so draw then only clips.
            color = typedArray.getColor(0,context.getResources().getColor(cn.quavatro.ui.R.color.colorPrimary));
            elevation = typedArray.getDimension(1, DeviceUtils.dpToPx(5));
            sc = typedArray.getColor(2,0x12121212);
            r = typedArray.getDimension(3,DeviceUtils.dpToPx(3));
            sx = typedArray.getDimension(4,0);
            sy = typedArray.getDimension(5,0);

            typedArray.recycle();

            if(color != 0){
                shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                shadowPaint.setStyle(Paint.Style.FILL);
                shadowPaint.setColor(color);
                if(r > 0 && sc != 0){
                    // Below API 28 hardware rendering draws setShadowLayer only for text, so the
                    // view is switched to a software layer for the shadow to show.
                    if (Build.VERSION.SDK_INT < 28){
                        view.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
                    }
                    shadowPaint.setShadowLayer(r,sx,sy,sc);
                }
            }
        }
    }

    public void onSizeChanged(@NonNull View view, int w, int h) {
        bounds.set(view.getPaddingLeft(),
                view.getPaddingTop(),
                w - view.getPaddingRight(),
                h - view.getPaddingBottom());

        // For example, a 100×60 view with 10 px padding gives bounds (10,10,90,50) and an 80×40
        // path, which is then moved by (10,10) to line up with the bounds.
        clipPath = elevation > 0 ? ImageUtils.createRoundRectPath(
                bounds.width(),
                bounds.height(),
                elevation,elevation,elevation,elevation) : null;
        // 裁剪范围带上paddingLeft/paddingTop位置
        if(clipPath != null){
            clipPath.offset(view.getPaddingLeft(),view.getPaddingTop());
        }
    }
}
