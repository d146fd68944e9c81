/*
 * Holds scale bounds for a ViewPager page transformer whose transformPage reads the page's
 * measured size along the scroll axis and sets no view property.
 */
package com.fenlazo.ui.hearty.pager;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class InfiniteCyclePageTransformer implements ViewPager.PageTransformer {
    private static final int PAGE_LIMIT = 3;
    private boolean useHeight = false; //是否使用垂直滚动
    private float minScale = 0.8f; //最小比例
    private float maxScale = 1.0f; //最大比例
    /**
     * With the defaults, (1.0 - 0.8) / 2 gives 0.1.
     */
    private float edgeOffset = (this.maxScale - this.minScale) / 2.0f; //缩放边框偏移量

    @Override
    public void transformPage(View page, float position) {
        //横向滚动时page为横屏item的宽度，纵向滚动时page为竖屏item的高度
        float mPageSize = this.useHeight ? page.getMeasuredHeight() : page.getMeasuredWidth();
    }
}
