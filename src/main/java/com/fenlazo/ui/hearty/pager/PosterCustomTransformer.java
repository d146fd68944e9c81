/*
 * Scales ViewPager2 cards by their distance from the centre and leaves pages at or beyond ±2
 * unchanged.
 */
package com.fenlazo.ui.hearty.pager;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

public class PosterCustomTransformer implements ViewPager2.PageTransformer {

    private static final float EDGE_SCALE = 0.96f;

    @Override
    public void transformPage(View itemView, float position) {
        // Scale is 0.96 + 0.04 × (1.5 − |position|): 1.02 at 0, 0.98 at ±1, 0.96 at ±1.5; between
        // 1.5 and 2 it stays 0.96.
        if (position >= -1.5 && position <= 1.5) {
            float scale;
            //缩小或放大等比例缩放
            scale = EDGE_SCALE + (1.0f - EDGE_SCALE) * (1.5f - Math.abs(position));
            itemView.setScaleY(scale);
            itemView.setScaleX(scale);
        }
        else if ((position > 1.5 && position < 2) ||
                position < -1.5 && position >  -2) {
            //当前viewpage显示侧边item时直接设置为非选中侧边缩放比例
            itemView.setScaleY(EDGE_SCALE);
            itemView.setScaleX(EDGE_SCALE);
        }


    }
}
