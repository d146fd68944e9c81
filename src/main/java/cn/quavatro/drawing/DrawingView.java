/*
 * Draws a PageModel's layers over a dot-grid background and sizes the view to the page's aspect
 * ratio. onMeasure fits the page into the offered size, sets the model's scale from the fitted
 * width and reports the fitted size. onDraw then paints the layers from the view origin. The model
 * is attached only while the view is in a window.
 */
package cn.quavatro.drawing;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import design.page.PageModel;
import drawable.DotGridDrawable;

public class DrawingView extends View implements PageModel.Host {
    private final PageModel layerController=new PageModel();
    private int viewWidth,viewHeight;
    public DrawingView(Context context) {
        super(context);
        initView(context,null);
    }
    public DrawingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context,attrs);
    }

    public DrawingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context,attrs);
    }
    private void initView(Context context,AttributeSet attrs){
        if(Build.VERSION.SDK_INT<18){
            setLayerType(View.LAYER_TYPE_SOFTWARE,null);
        }
        // The dot grid is the view background, so it is drawn before onDraw paints the layers over
        // it.
        setBackground(new DotGridDrawable());
    }
    public PageModel getLayerController() {
        return layerController;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        layerController.attach(this);

    }
    @Override
    public void onDetachedFromWindow() {
        layerController.detach();
        super.onDetachedFromWindow();

    }

    @Override
    public void onDraw(Canvas canvas) {
        layerController.draw(canvas,true);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //基本的当前view大小测量
        viewWidth  = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        if(layerController.hasSize()){
            float viewR=viewWidth*1F/viewHeight;
            float layerR=layerController.getWidth()*1F/layerController.getTotalHeight();
            int fitW=viewWidth;
            int fitH=viewHeight;
            // For a 1080x1920 offer and a 1000x1000 page, viewR 0.5625 is below layerR 1. So fitH
            // becomes 1080, the view measures 1080x1080 and the scale is 1.08.
            if(viewR>layerR){
                fitW=(int) (fitH*layerR);
            }else{
                fitH=(int) (fitW/layerR);
            }
            layerController.setScale(fitW*1F/layerController.getWidth());
            setMeasuredDimension(fitW,fitH);
        }else {
            // With no page size, both specs are unspecified with size 0, so the view falls back to
            // its suggested minimum size.
            super.onMeasure(0, 0);
        }
    }
}
