/*
 * Caps the ListView's height at 360 dp. When the parent offers at least that much, the list is
 * measured with an AT_MOST spec of the cap; otherwise the parent's spec is passed through
 * unchanged.
 */
package cn.quavatro.imagepicker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import app.file.DeviceUtils;

public class MaxHeightListView extends ListView {

    /**
     * The cap applies only while this value is above -1.
     */
    private float maxHeight = DeviceUtils.dpToPx(360.0f);

    public MaxHeightListView(Context context) {
        this(context, null);
    }

    public MaxHeightListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaxHeightListView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measureHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Example: at 3x density the cap is 1080 px. A 1500 px offer becomes AT_MOST 1080, while
        // an 800 px offer is passed on unchanged, mode included.
        super.onMeasure(widthMeasureSpec, maxHeight <= measureHeight && maxHeight > -1.0f ? MeasureSpec.makeMeasureSpec(Float.valueOf(maxHeight).intValue(), MeasureSpec.AT_MOST) : heightMeasureSpec);
    }
}
