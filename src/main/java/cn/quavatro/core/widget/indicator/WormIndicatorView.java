/*
 * Page indicator that draws one rounded dot per page and stretches the two dots around the scroll
 * in proportion to the pager's offset, so the highlight appears to crawl between them. After
 * setViewPager it listens to the pager: onPageScrolled records the page and offset and redraws,
 * and onPageSelected records the selected page. setPageInfo supplies the page count; while the
 * count is below one nothing is drawn and only the padding is measured. Dot size, spacing, stretch
 * ratio and color come from XML attributes, with defaults otherwise.
 */
package cn.quavatro.core.widget.indicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.viewpager.widget.ViewPager;

import cn.quavatro.core.R;

import app.file.DeviceUtils;

public class WormIndicatorView extends View implements ViewPager.OnPageChangeListener {

    private Paint paint;
    /**
     * Extra width of a fully stretched dot as a multiple of dotSize; with the default 1.5 a full
     * dot is 2.5 dot sizes wide.
     */
    private float widthRatio = -1;
    private int dotSize = -1;
    private int dotSpacing = -1;
    private int pageCount = -1;
    private int currentPage = -1;
    /**
     * Position last reported by onPageScrolled; compared with currentPage to choose which
     * neighbours stretch.
     */
    private int lastPage = -1;
    /**
     * Fraction from 0 to 1 of the way from lastPage toward the following page.
     */
    private float positionOffset = 0;

    public WormIndicatorView(Context context) {
        super(context);
        init(context, null);
    }

    public WormIndicatorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    public WormIndicatorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public WormIndicatorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }


    private void init(Context con, AttributeSet attr) {
        paint = new Paint();
        paint.setAntiAlias(true);
        widthRatio = 1.5f;
        // Defaults are 8dp dots with 3.6dp gaps, and red unless the attributes give a color.
        dotSize = DeviceUtils.dpToPx(8f);
        dotSpacing = DeviceUtils.dpToPx(3.6f);
        if (attr != null) {
            TypedArray t = con.obtainStyledAttributes(attr, R.styleable.WormIndicatorView);
            widthRatio = t.getFloat(R.styleable.WormIndicatorView_wormWidget, widthRatio);
            dotSize = (int) t.getDimension(R.styleable.WormIndicatorView_WormSize, dotSize);
            dotSpacing = (int) t.getDimension(R.styleable.WormIndicatorView_WormMargin, dotSpacing);
            int c = t.getColor(R.styleable.WormIndicatorView_WormColor, 0xFFFF0000);
            paint.setColor(c);
            t.recycle();
        }else{
            paint.setColor(0xFFFF0000);
        }
    }

    public WormIndicatorView setViewPager(ViewPager viewPager){
        // Removing first means a repeated call does not register this view twice.
        viewPager.removeOnPageChangeListener(this);
        viewPager.addOnPageChangeListener(this);
        return this;
    }

    public void setPageInfo(int pageCount, int currentPage) {
        this.pageCount = pageCount;
        this.currentPage = currentPage;
        // A wrap-content size depends on the page count.
        requestLayout();
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pageCount<1){
            return;
        }
        float left = getPaddingLeft();
        float radio = dotSize/2f;
        // A single page is drawn as one pill already at full stretch, matching the width onMeasure
        // reserves.
        if (pageCount==1){
            float right=left+ dotSize +dotSize*widthRatio;
            RectF rectF = new RectF(left,getPaddingTop(),right, getPaddingTop()+dotSize);
            canvas.drawRoundRect(rectF,radio,radio,paint);
        }else{
            int  current=currentPage;
            int next=current;
            int before=current;
            // If the scrolled page equals the selected page, the current dot shrinks and the next
            // grows as the offset rises; otherwise the previous page and the current one share the
            // stretch. Example: current 2, lastPage 2, offset 0.4, dotSize 8, ratio 1.5: dot 3 is
            // 8+12*0.4 = 12.8 wide and dot 2 is 8+12*0.6 = 15.2.
            if (lastPage==currentPage){
                before = before%pageCount;
                // On the last page the modulo wraps next to dot 0.
                next = (next+1)%pageCount;
            }else{
                before = (before-1)%pageCount;
                next = next%pageCount;
            }
            for (int i=0;i<pageCount;i++){
                float w;
                if (i==next){
                    w= dotSize+ dotSize *widthRatio*positionOffset;
                }else if (i==before){
                    w= dotSize+ dotSize *widthRatio*(1-positionOffset);
                }else{
                    w= dotSize;
                }
                float right = left+w;
                RectF rectF = new RectF(left,getPaddingTop(),right, getPaddingTop()+dotSize);
                canvas.drawRoundRect(rectF,radio,radio,paint);
                // Dots advance left to right, each followed by dotSpacing.
                left=right+ dotSpacing;
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int we = MeasureSpec.getMode(widthMeasureSpec);
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int he = MeasureSpec.getMode(heightMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        if (we!=MeasureSpec.EXACTLY){
            if (pageCount>0){
                // Room for every dot, the gaps and one dot's worth of stretch, since the two
                // stretched dots' extra widths, scaled by offset and 1 - offset, add up to
                // dotSize*widthRatio. Example: 5 pages, 8px dots, 3px gaps, ratio 1.5 gives
                // 40+12+12 = 64 plus padding.
                w=(int) ((dotSize*pageCount)+(dotSpacing*(pageCount-1))+dotSize*widthRatio+ getPaddingLeft() + getPaddingRight());
            }else{
                w=getPaddingLeft() + getPaddingRight();
            }
        }
        if (he!=MeasureSpec.EXACTLY){
            if (pageCount>0){
                // A wrap-content height is one dot plus the vertical padding.
                h= dotSize + getPaddingTop() + getPaddingBottom();
            }else{
                h=getPaddingTop() + getPaddingBottom();
            }
        }
        setMeasuredDimension(w,h);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // By ViewPager's contract, position is the left page of the visible pair, so it equals
        // currentPage when scrolling forward and is lower when scrolling back.
        this.lastPage = position;
        this.positionOffset = positionOffset;
        // A single dot never changes with scrolling, so only multi-page indicators redraw.
        if (pageCount >1){
            invalidate();
        }
    }

    @Override
    public void onPageSelected(int position) {
        // This does not redraw by itself; the change shows on the next onPageScrolled invalidate.
        this.currentPage = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

}
