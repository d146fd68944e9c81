/*
 * Bottom sheet fragment that inflates R.layout.fragment_test and binds nothing, so the layout
 * shows as it is.
 */
package com.fenlazo.module.drawing.test;

import android.view.View;

import com.fenlazo.R;
import com.fenlazo.module.drawing.fragment.BottomFragment;

public class TestFragment extends BottomFragment {
    @Override
    public int getLayoutRes() {
        return R.layout.fragment_test;
    }

    @Override
    public void bindViews(View root) {
    }


}
