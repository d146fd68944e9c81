/*
 * Renders a text sample styled by an internal TextElement, with effects, typeface, size and colour
 * set through chained methods. Each with method updates the element or the paint, requests a
 * repaint and returns this. At draw time the shared TextLayouter lays out the text, and the effect
 * that TextPresenter builds from the element's effects and values draws it.
 */
package com.fenlazo.module.drawing.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import app.drawing.SingletonCache;
import app.design.layer.TextElement;
import app.layer2.TextPresenter;
import app.image2.TextLayouter;
import app.font.FontCache;

import java.util.HashMap;

public class TextStyleView extends View {

    public TextStyleView(Context context) {
        super(context);
        init(context , null);
    }

    private void init(Context context, AttributeSet attrs) {
        style.setAlign(1);
        style.setLineAlign(1);

        paint.setAntiAlias(true);
        paint.setColor(this.style.getColor());
    }

    public TextStyleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context , attrs);
    }

    public TextStyleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context , attrs);
    }

    /**
     * The setters keep the paint and the element in step: size and colour go to both.
     */
    final private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final private TextElement style = new TextElement();


    public  TextStyleView   withEffects(String effects,  HashMap effects_val){
       style.setEffects(effects);
       style.setEffects_val(effects_val);
        postInvalidate();
       return this;
    }
    public  TextStyleView   withEffectValues(HashMap effects_val){
        style.setEffects_val(effects_val);
        postInvalidate();
        return this;
    }

    public  TextStyleView   withTypeface(String family){
        // The typeface comes from FontCache by family name; the element itself is not changed.
        paint.setTypeface(FontCache.getInstance().loadTypeface(family));
        postInvalidate();
        return this;
    }
    public  TextStyleView   withText(String text){
        // Unchanged text skips the repaint.
        if(TextUtils.equals(text, style.getVal())){
            return this;
        }
        style.setVal(text);
        postInvalidate();
        return this;
    }
    public  TextStyleView   withTextSize(float size){
        // Sizes within 0.1 of the current one count as equal, so 12.05 after 12 changes nothing.
        if(Math.abs(size - style.getSize()) < 0.1){
            return this;
        }
        style.setSize(size);
        paint.setTextSize(size);
        postInvalidate();
        return this;
    }


    public void setTextColor(int color){
        style.setColor(color);
        paint.setColor(color);
        postInvalidate();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The element's box is reset to the full view size on every size change.
        style.resize( 0, 0,  w , h);
    }

    @Override
    public  void       onDraw(Canvas canvas){
        // Empty or null text, or a null layout result, draws nothing.
        if(TextUtils.isEmpty(style.getVal())){
            return;
        }
        TextLayouter layouter = SingletonCache.get(TextLayouter.class);
       TextLayouter.LayoutResult source = layouter.layout( paint,  style, style.getVal());
       if(source == null){
           return;
       }
       // The origin moves right by the padding and down by the padding plus 0.87 times the size.
       // For example, size 40 and padding 4 give (4, 38.8).
       canvas.translate(0f + style.getPadding(), style.getSize() * 0.87f + style.getPadding());
       TextPresenter.createEffect(style.getEffects(),style.getEffects_val()).draw(canvas, paint,  source, style.getSize());
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec));
    }


}
