/*
 * Splits ViewPager's per-page transform callback into three hooks by position. Anything beyond one
 * page either side goes to transformOffscreen, -1 through 0 to transformLeft, and above 0 through
 * 1 to transformRight.
 */
package cn.quavatro.core.widget.loopview.transformer;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

public abstract class BasePageTransformer implements ViewPager.PageTransformer {


    @Override
    public void transformPage(@NonNull View page, float position) {
        if (position < -1) {
            transformOffscreen(page, position);
        } else if (position <= 0) {
            transformLeft(page, position);
        } else if (position <= 1) {
            transformRight(page, position);
        } else {
            transformOffscreen(page, position);
        }

    }

    public abstract void transformOffscreen(View page, float position);

    public abstract void transformLeft(View page, float position);

    public abstract void transformRight(View page, float position);
}
