/*
 * Scroller that ignores the durations callers pass: both startScroll overloads start with the
 * stored duration, so every scroll takes the same time.
 */
package app.widget.scroll;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 固定滚动耗时的Scroller
 */
public class DurationScroller extends Scroller {

    /**
     * Milliseconds per scroll, 1000 by default; setDuration applies to scrolls started afterwards,
     * not to one already running.
     */
    private int duration = 1000;

    public DurationScroller(Context context) {
        super(context);
    }

    public DurationScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public DurationScroller(Context context, Interpolator interpolator, int duration) {
        super(context, interpolator);
        this.duration = duration;
    }

    public void setDuration(int duration){
        this.duration = duration;
    }

    // 忽略传入的耗时，始终使用设定值
    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX,startY,dx,dy,this.duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, duration);
    }
}
