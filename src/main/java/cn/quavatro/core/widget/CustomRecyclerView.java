/*
 * RecyclerView that reports item taps and long presses to a listener, together with the raw screen
 * coordinates. While a listener is set, touch events from both the intercept and touch handlers go
 * to a GestureDetector. The detector's callbacks find the child under the touch and pass its
 * holder and layout position on. Scrolling still runs through the superclass.
 */
package cn.quavatro.core.widget;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class CustomRecyclerView extends RecyclerView implements GestureDetector.OnGestureListener {

    public interface OnItemClickListener {
        /**
         * x and y are raw screen coordinates of the touch, not coordinates inside the list.
         */
        void onItemClick2(RecyclerView parent, View view, ViewHolder h, int position,float x,float y);
        /**
         * The returned value is ignored by this class.
         */
        boolean onItemLongClick2(RecyclerView parent, View view, ViewHolder h, int position,float x,float y);
    }

    /**
     * 这个点记录按下坐标,主要用于判断点击时是否发生了移动
     */
    private final PointF lastDownPoint = new PointF();

    private OnItemClickListener itemClickListener;

    private GestureDetector gestureDetector;

    public CustomRecyclerView(@NonNull Context context) {
        super(context);
        this.initGestureDetector(context,null);
    }

    public CustomRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.initGestureDetector(context,attrs);
    }

    public CustomRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initGestureDetector(context,attrs);
    }

    private void initGestureDetector(Context context,AttributeSet attrs){
        gestureDetector = new GestureDetector(context,this);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Stored in raw screen coordinates to match what onSingleTapUp compares against. The
        // return value is discarded by both callers of the detector.
        lastDownPoint.set(e.getRawX(),e.getRawY());
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if(itemClickListener!=null) {
            // Feeding the detector here lets it see touches that land on child views, not only the
            // ones the list handles itself.
            gestureDetector.onTouchEvent(e);
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public void onShowPress(MotionEvent e) {}

    @Override
    public void onLongPress(MotionEvent e) {
        if(itemClickListener==null) return;
        View view = findChildViewUnder(e.getX(), e.getY());
        // When no child lies under the press, the listener is not called.
        int position = -1;
        if(view!=null){
            ViewHolder h = getChildViewHolder(view);
            position = getChildLayoutPosition(view);
            itemClickListener.onItemLongClick2(this,view,h,position,e.getRawX(),e.getRawY());
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if(itemClickListener!=null){
            // 抬起坐标与按下坐标偏移超过10像素则不处理点击事件
            if(Math.abs(e.getRawX() - lastDownPoint.x)>10 || Math.abs(e.getRawY() - lastDownPoint.y)>10){
                return false;
            }
            View view = findChildViewUnder(e.getX(), e.getY());
            int position = -1;
            if(view!=null){
                ViewHolder h = getChildViewHolder(view);
                position = getChildLayoutPosition(view);
                itemClickListener.onItemClick2(this,view,h,position,e.getRawX(),e.getRawY());
            }
            // Returns true once the tap passes the distance check, even when no child lay under
            // it.
            return true;
        }
        return false;
    }

    /**
     * Scroll and fling are left entirely to RecyclerView's own handling.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if(itemClickListener!=null){
            gestureDetector.onTouchEvent(e);
        }
        return super.onTouchEvent(e);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
