/*
 * A ScrollView whose height is capped. Each constructor computes the cap once, and onMeasure
 * passes the smaller of the parent's offered height and that cap as an AT_MOST spec.
 */
package cn.quavatro.core.component.update.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class AutoScrollView extends ScrollView {

    private final int maxHeight;

    public AutoScrollView(Context context) {
        super(context);
        maxHeight = computeMaxHeight(context);
    }

    public AutoScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxHeight = computeMaxHeight(context);
    }

    public AutoScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maxHeight = computeMaxHeight(context);
    }

    // 最大高度为屏幕高度的1/5，且不小于220像素
    private int computeMaxHeight(Context context) {
        return Math.max(getResources().getDisplayMetrics().heightPixels / 5, 220);
    }

    /**
     * 追加最大高度限制
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: a 2000-pixel-tall screen gives a cap of max(400, 220) = 400, so an offered
        // height of 1200 becomes AT_MOST 400, whatever the original mode was.
        super.onMeasure(widthMeasureSpec,
                View.MeasureSpec.makeMeasureSpec(Math.min(View.MeasureSpec.getSize(heightMeasureSpec),
                        maxHeight), View.MeasureSpec.AT_MOST));
    }
}
