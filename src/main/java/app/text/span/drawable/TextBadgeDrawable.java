/*
 * Draws a text label centred on a rounded rectangle, sizing itself to the text once in the
 * constructor for use inside an ImageSpan.
 */
package app.text.span.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class TextBadgeDrawable extends Drawable {
    private final Paint paint;
    private String text;
    private int textColor;
    private int backgroundColor;
    private RectF bounds;
    public TextBadgeDrawable(String text, float textSize, int textColor, int backgroundColor){
        this.paint=new Paint(Paint.ANTI_ALIAS_FLAG);
        this.text=text;
        if(this.text==null){
            this.text="";
        }
        this.textColor=textColor;
        this.backgroundColor=backgroundColor;

        this.paint.setTextSize(textSize);

        this.paint.setTextAlign(Paint.Align.CENTER);

        Rect rect=new Rect();
        this.paint.getTextBounds(this.text,0,this.text.length(),rect);
        // Height is 1.5 times the text's height, and width adds 0.8 of that height as padding.
        // Text bounds of 40 by 20 give a 56 by 30 drawable.
        int dHeight=(int) (rect.height()*1.5f);
        int dWidth=(int) (rect.width()+rect.height()*0.8f);

        this.setBounds(0,0,dWidth,dHeight);
        // draw uses this copy, so later setBounds calls do not move or resize what is painted.
        this.bounds=new RectF(this.getBounds());
    }
    @Override
    public void draw(@NonNull Canvas canvas) {
        if(this.bounds==null || this.bounds.isEmpty()){
            return;
        }
        paint.setColor(backgroundColor);
        // The corner radius is a quarter of the text size.
        canvas.drawRoundRect(this.bounds,this.paint.getTextSize()/4,this.paint.getTextSize()/4,paint);

        paint.setColor(textColor);


        int save = canvas.save();

        //将文本基线中心作为对齐基准：
        canvas.translate(this.bounds.left, this.bounds.top);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();

        // 文中心 基线的偏移量
        float top=fontMetrics.top;
        float bottom=fontMetrics.bottom;

        // Centres the text vertically. With top -30, bottom 8 and centerY 15, the baseline is 15 +
        // 15 - 4 = 26.
        int offsetBaseLine = (int) (bounds.centerY() - top / 2 - bottom / 2);
//画出，基线位置
        canvas.drawText(this.text, this.bounds.centerX(), (float) offsetBaseLine, paint);

        canvas.restoreToCount(save);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    /**
     * Translucent because the rounded corners leave transparent pixels.
     */
    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
