/*
 * A frame layout that draws a page of layers, held by a PageModel, beneath its child views. The
 * page is scaled to fit inside the padding and centred, with an optional rounded, shadowed
 * background and rounded clip. onMeasure computes the fit scale and centring offsets, which
 * dispatchDraw and the hit test both reuse. Single taps and long presses on a layer go to a
 * listener as "click" and "longClick". The model is attached only while the view is in a window.
 */
package cn.quavatro.drawing;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import app.file.DeviceUtils;
import design.page.PageModel;
import app.layer2.Layer;
import app.layer2.LayerListener;
import app.image3.ImageUtils;

public class DrawingExtendView extends FrameLayout implements PageModel.Host, GestureDetector.OnGestureListener{
    private final PageModel layerController = new PageModel();
    private float offsetX, offsetY;
    private Paint fillPaint;
    private float cornerRadius;
    private Path clipPath;
    private GestureDetector gestureDetector;
    private LayerListener layerTouchListener;

    /**
     * Shifts a touch point by removing the padding and the centring offset, the same shift
     * dispatchDraw applies. Returns null while the model has no size.
     */
    private Layer hitLayerAt(MotionEvent ev) {
        if (!layerController.hasSize()) return null;
        float lx = ev.getX() - getPaddingLeft() - offsetX;
        float ly = ev.getY() - getPaddingTop() - offsetY;
        return layerController.hitTest(lx, ly);
    }

    public DrawingExtendView(@NonNull Context context) {
        super(context);
        initView(context, null);
    }

    public DrawingExtendView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context,attrs);
    }

    public DrawingExtendView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context,attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public DrawingExtendView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context,attrs);
    }
    private void initView(Context context, AttributeSet attrs){
        final int sdk=android.os.Build.VERSION.SDK_INT;
        // Clipping to a path is not hardware accelerated before API 18, so older devices draw in
        // software.
        if(sdk<18){
            setLayerType(View.LAYER_TYPE_SOFTWARE,null);
        }
        int color=0xfffafafa;
        if(attrs!=null){
            final TypedArray a=context.obtainStyledAttributes(attrs, R.styleable.DrawingExtendView);
            cornerRadius=a.getDimensionPixelSize(R.styleable.DrawingExtendView_dev_radius,0);
            color=a.getColor(R.styleable.DrawingExtendView_dev_color,color);
            a.recycle();
        }
        // A transparent colour leaves fillPaint null, so neither background nor shadow is drawn.
        if(color==Color.TRANSPARENT){
            return;
        }
        fillPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(color);
        // the shadow is only applied below API 18 or from API 28 on
        if(sdk>=18 && sdk<28){
            return;
        }
        // The blur radius is 60% of the smallest of right padding, bottom padding and 5 dp, so the
        // shadow stays inside the padding. For example, s = 10 px gives radius 6 and an offset of
        // 1.08 by 1.8 px.
        float s=Math.min(getPaddingRight(),getPaddingBottom());
        s=Math.min(s, DeviceUtils.dpToPx(5f));
        float r=s*0.6f;
        if(r>0.0f){
            fillPaint.setShadowLayer(r,r*0.18f,r*0.3f,0x22121212);
        }
    }
    /**
     * 页面数据绑定
     */
    public PageModel getLayerController() {
        return layerController;
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        if(layerController.hasSize()) {
            // Background, clip and layers are drawn in translated page coordinates. The canvas is
            // restored before children are drawn, so children are neither shifted nor clipped.
            final int saveCount = canvas.save();
            canvas.translate(offsetX+getPaddingLeft(), offsetY+getPaddingTop());
            if (fillPaint != null) {
                //实际的背景绘制
                RectF rect=new RectF(0,0
                        ,layerController.getWidth()*layerController.getScale()
                        ,layerController.getTotalHeight()*layerController.getScale());
                canvas.drawRoundRect(rect,cornerRadius,cornerRadius,fillPaint);
            }
            if (clipPath != null) {
                canvas.clipPath(clipPath, Region.Op.INTERSECT);
            }
            //使用外部指定的框架进行实际的绘制
            layerController.draw(canvas, true);
            //还原画布数据前的状态
            canvas.restoreToCount(saveCount);
        }
        super.dispatchDraw(canvas);
    }
    public LayerListener getLayerTouchListener() {
        return layerTouchListener;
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
    public void onLongPress(MotionEvent e) {
        Layer layer=hitLayerAt(e);
        if(layer!=null && layerTouchListener!=null){
            layerTouchListener.onLayerChanged(layer,"longClick");
        }
    }
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //基本的当前view大小测量
        int viewWidth  = MeasureSpec.getSize(widthMeasureSpec);
        int viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        final int contentWidth=viewWidth-getPaddingLeft()-getPaddingRight();
        final int contentHeight=viewHeight-getPaddingTop()-getPaddingBottom();
        int fitW=contentWidth;
        int fitH=contentHeight;
        offsetY=0;
        offsetX=0;
        // Fits the page's aspect ratio into the content area. Take a 1000x1000 area and a 500x1000
        // page: viewR 1 exceeds layerR 0.5, so fitW is 500, offsetX is 250 and the scale is 1.0.
        // For a 2000x1000 page, fitW stays 1000, the drawn height is 500, offsetY is 250 and the
        // scale is 0.5.
        if(layerController.hasSize()){
            float viewR = fitW * 1F / fitH;
            float layerR = layerController.getWidth() * 1F / layerController.getTotalHeight();
            if (viewR > layerR) {
                fitW = (int) (fitH * layerR);
                offsetX = (contentWidth - fitW) / 2F;
            } else {
                offsetY = (contentHeight - fitW / layerR) / 2F;
            }
            // The clip is rebuilt on every measure from the fitted width and height. It stays null
            // when the radius is about zero.
            clipPath=null;
            if(cornerRadius>0.1){
                clipPath= ImageUtils.createRoundRectPathFromArray(fitW,fitW/layerR
                    ,new float[]{cornerRadius,cornerRadius,cornerRadius,cornerRadius});
            }
            layerController.setScale(fitW*1F/layerController.getWidth());
        }
        //在此我们需要告诉系统当前的控件视图我们测量的宽度和高度
        setMeasuredDimension(viewWidth,viewHeight);

    }
    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning false does not end the gesture, because onTouchEvent returns true and keeps
        // receiving the stream.
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        Layer layer=hitLayerAt(e);
        if(layer!=null && layerTouchListener!=null){
            layerTouchListener.onLayerChanged(layer,"click");
            return true;
        }
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only single-pointer events reach the detector, and only while a listener is set. Every
        // touch is reported as consumed either way.
        if(event.getPointerCount()==1 && gestureDetector!=null  && layerTouchListener!=null){
            gestureDetector.onTouchEvent(event);
            return true;
        }
        super.onTouchEvent(event);
        return true;
    }
    public void setLayerTouchListener(LayerListener layerTouchListener) {
        // The detector exists only alongside a listener, which is what onTouchEvent checks.
        if(layerTouchListener==null){
            this.gestureDetector=null;
        }else{
            gestureDetector=new GestureDetector(getContext(),this);
        }
        this.layerTouchListener=layerTouchListener;
    }
}
