/*
 * ViewPager that advances itself on a timer: a Handler posts a delayed message that moves to the
 * next item and reschedules, while a page-change listener stops play during a user drag and
 * restarts it when the pager settles. Attaching, detaching and window visibility call start and
 * stop. start only resumes if setActive(true) was called earlier, because the remembered flag
 * begins false. The pager also installs a DurationScroller built with 1200, keeps two offscreen
 * pages and sizes a wrap-content height from its first child; both helpers hold the pager weakly.
 */
package cn.quavatro.core.widget.loopview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Scroller;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import app.widget.scroll.DurationScroller;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public class LoopViewPager extends ViewPager {

    private final AutoPlayHandler playHandler;
    private final AutoPlayHanderPageChangeListener pageListener;

    public LoopViewPager(@NonNull Context context) {
        super(context);
        playHandler = new AutoPlayHandler(this);
        pageListener = new AutoPlayHanderPageChangeListener(this);
        init(context, null);
    }

    public LoopViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        playHandler = new AutoPlayHandler(this);
        pageListener = new AutoPlayHanderPageChangeListener(this);
        init(context, attrs);
    }

    public void init(Context context, AttributeSet attributeSet) {
        // Keeps two pages on each side of the current one alive.
        setOffscreenPageLimit(2);
        setScroller(new DurationScroller(context, null, 1200));
    }

    public AutoPlayHandler getPlayHander(){
        return playHandler;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        playHandler.start();
        // The listener is added only while attached and removed again on detach.
        addOnPageChangeListener(pageListener);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        playHandler.stop();
        removeOnPageChangeListener(pageListener);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = MeasureSpec.getMode(heightMeasureSpec);
        // For a non-exact height, the first child is measured at the pager's width with unlimited
        // height, and that height plus vertical padding becomes an exact spec. Only child 0 is
        // consulted.
        if (h != MeasureSpec.EXACTLY && getChildCount() > 0) {
            int ws = widthMeasureSpec;
            View c = getChildAt(0);
            c.measure(ws, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            h = c.getMeasuredHeight();
            h += getPaddingBottom() + getPaddingTop();
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // A hidden window stops play; becoming visible calls start, which replays the last
        // setActive request.
        if (visibility == VISIBLE) {
            playHandler.start();
        } else {
            playHandler.stop();
        }
    }

    // Replaces ViewPager's private scroller via reflection to change the paging duration
    public void setScroller(Scroller scroller){
        try {
            Class<?> vpc = ViewPager.class;
            Field sField = vpc.getDeclaredField("mScroller");
            sField.setAccessible(true);
            sField.set(LoopViewPager.this, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class AutoPlayHandler extends Handler {

        private static final int MESSAGE_NEXT = 1000;

        private final WeakReference<ViewPager> pagerRef;
        /**
         * Delay between automatic page turns: 3.6 seconds.
         */
        private int intervalMillis = 3600;
        /**
         * True while an advance message should be pending; handleMessage ignores deliveries when
         * it is false.
         */
        private boolean playing;
        /**
         * Last state requested through setActive, replayed by start; it begins false.
         */
        private boolean visible;

        public AutoPlayHandler(ViewPager pager) {
            pagerRef = pager == null ? null : new WeakReference<>(pager);
        }

        private void scheduleNext() {
            // Removing first keeps at most one advance pending, however often this is called.
            removeMessages(MESSAGE_NEXT);
            sendEmptyMessageDelayed(MESSAGE_NEXT, intervalMillis);
        }

        public void stop() {
            playing = false;
            removeMessages(MESSAGE_NEXT);
        }

        public void start() {
            setActive(visible);
        }

        public void setActive(boolean a) {
            // Asking for the state already in effect returns immediately.
            if (a == playing) {
                return;
            }
            visible = a;
            ViewPager pager = pagerRef == null ? null : pagerRef.get();
            // Play needs an active request, a live pager and an adapter with at least one item;
            // otherwise pending advances are cancelled, but visible keeps the requested value so a
            // later start can retry.
            if (!a || pager == null || pager.getAdapter() == null || pager.getAdapter().getCount() <= 0) {
                playing = false;
                removeMessages(MESSAGE_NEXT);
                return;
            }
            playing = true;
            scheduleNext();
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (!playing) {
                return;
            }
            ViewPager pager = pagerRef == null ? null : pagerRef.get();
            if (pager == null) {
                return;
            }
            // No wrap-around is applied here; ViewPager clamps an index beyond its adapter's last
            // item.
            pager.setCurrentItem(Math.abs(pager.getCurrentItem() + 1));
            scheduleNext();
        }

    }

    public static class AutoPlayHanderPageChangeListener implements ViewPager.OnPageChangeListener {

        private final WeakReference<LoopViewPager> pagerRef;

        public AutoPlayHanderPageChangeListener(LoopViewPager pager) {
            this.pagerRef = pager == null ? null : new WeakReference<>(pager);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {
            LoopViewPager pager = pagerRef == null ? null : pagerRef.get();
            if (pager == null || pager.getPlayHander() == null) {
                return;
            }
            switch (state) {
                // A user drag cancels the pending advance; on settling, start restarts play with a
                // full interval. During an automatic scroll play is already on, so start returns
                // without rescheduling.
                case ViewPager.SCROLL_STATE_DRAGGING:
                    pager.getPlayHander().stop();
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:
                    pager.getPlayHander().start();
                    break;
            }
        }
    }

}
