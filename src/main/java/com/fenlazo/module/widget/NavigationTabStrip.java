/*
 * Divides its width equally among the title strings and draws each title centred in its slot. It
 * also draws an underline under the selected slot and keeps the selection in step with a
 * ViewPager. Page scroll callbacks set tabIndex and the fractional offset, so the underline slides
 * between slots during a swipe. A tap picks a slot from its x position and goes through
 * setTabIndex, which also moves the pager. release removes this view as the pager's listener.
 */
package com.fenlazo.module.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of equally wide tab titles with a line under the selected one, kept in step with a
 * ViewPager; tapping a title selects its page.
 */
public class NavigationTabStrip extends View implements ViewPager.OnPageChangeListener {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String[] titles = new String[0];
    private ViewPager viewPager;
    private int tabIndex;
    private float offset;

    public NavigationTabStrip(Context context) {
        this(context, null);
    }

    public NavigationTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        textPaint.setTextSize(14 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setStrokeWidth(2 * density);
        linePaint.setColor(Color.parseColor("#FF5A5F"));
    }

    public void setTitles(String... titles) {
        // A null array becomes empty, so onDraw and the tap handler see length 0 and select or
        // draw nothing.
        this.titles = titles == null ? new String[0] : titles;
        invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // Removing first means the listener is not added twice when the same pager is set again.
        viewPager.removeOnPageChangeListener(this);
        viewPager.addOnPageChangeListener(this);
        tabIndex = viewPager.getCurrentItem();
        invalidate();
    }

    public void setTabIndex(int index, boolean force) {
        // Indexes out of range are ignored. The current index is ignored unless force is set, in
        // which case the offset is still reset and the view redrawn.
        if (index < 0 || index >= titles.length || (index == tabIndex && !force)) {
            return;
        }
        tabIndex = index;
        offset = 0;
        // Moves the pager only when it shows another page. The pager's later onPageScrolled and
        // onPageSelected callbacks set tabIndex again.
        if (viewPager != null && viewPager.getCurrentItem() != index) {
            viewPager.setCurrentItem(index, true);
        }
        invalidate();
    }

    public void release() {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && titles.length > 0 && getWidth() > 0) {
            // Picks the slot from x. With 3 titles on a 300 px strip, a tap at x 250 gives 250 /
            // 300 * 3 = 2.5, which truncates to slot 2.
            setTabIndex((int) (event.getX() / getWidth() * titles.length), false);
        }
        // Returning true for every event, ACTION_DOWN included, is what lets this view receive the
        // later ACTION_UP.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (titles.length == 0) {
            return;
        }
        float tabWidth = 1f * getWidth() / titles.length;
        // Ascent is negative, so subtracting the mean of descent and ascent drops the baseline
        // below mid-height and centres the text vertically.
        float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        for (int i = 0; i < titles.length; i++) {
            textPaint.setColor(i == tabIndex ? Color.BLACK : Color.GRAY);
            canvas.drawText(titles[i] == null ? "" : titles[i], tabWidth * (i + 0.5f), baseline, textPaint);
        }
        // offset is the swipe fraction toward the next page. At tabIndex 1 with offset 0.5 and a
        // tab width of 100, the underline's slot starts at 150.
        float left = tabWidth * (tabIndex + offset);
        // Raised by half the stroke width, so the whole line thickness stays inside the view.
        float y = getHeight() - linePaint.getStrokeWidth() / 2;
        // The line covers the middle half of the slot, from a quarter to three quarters of its
        // width.
        canvas.drawLine(left + tabWidth / 4, y, left + tabWidth * 3 / 4, y, linePaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // During a swipe, position is the page on the left, so tabIndex plus offset moves the
        // underline smoothly.
        tabIndex = position;
        offset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        tabIndex = position;
        offset = 0;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
