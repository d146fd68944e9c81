/*
 * Base activity that opens with a circular reveal and, on back, plays an exit reveal instead of
 * finishing at once.
 */
package com.fenlazo.ui.common;

import androidx.activity.OnBackPressedDispatcher;

import cn.quavatro.core.app.base.BaseActivity;

import app.util.CircularReveal;

public abstract class CircularRevealActivity extends BaseActivity {

    private boolean backPressHandled = false;
    @Override
    public void onBackPressed() {
        if (backPressHandled) {// 已经进行过退出处理，直接忽略再次退出的事件
            return;
        }
        OnBackPressedDispatcher dispatcher = getOnBackPressedDispatcher();
        // Normal back handling runs when the dispatcher has enabled callbacks or the exit reveal
        // does not start.
        if (dispatcher == null || dispatcher.hasEnabledCallbacks() || !CircularReveal.runActivityExitReveal(this)) {
            super.onBackPressed();
        } else {
            backPressHandled = true;
        }
    }

    @Override
    public void initViews() {
        // Reset so a re-initialised activity accepts back again.
        backPressHandled = false;
        CircularReveal.enableActivityReveal(this);
    }
}
