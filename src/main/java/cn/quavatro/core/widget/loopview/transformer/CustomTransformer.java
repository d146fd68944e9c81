/*
 * Scales each page's height by its distance from centre, holding 0.9 between 1.5 and 2 pages out
 * and leaving farther pages unchanged.
 */
package cn.quavatro.core.widget.loopview.transformer;

import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

public class CustomTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.9f;


    private void log(String msg) {
        Log.d("TAG", "" + msg);
    }

    @Override
    public void transformPage(@NonNull View page, float position) {
        if (position <= 1.5 && position >= -1.5) {

            // Position 0 gives 0.9 + 1.5 × 0.1 = 1.05, position ±1 gives 0.95, and ±1.5 gives 0.9.
            page.setScaleY(MIN_SCALE + (1.5f - Math.abs(position)) * (1 - MIN_SCALE));

        } else if ((position > 1.5 && position < 2) || (position < -1.5 && position > -2)) {
            page.setScaleY(MIN_SCALE);

        }

    }

}
