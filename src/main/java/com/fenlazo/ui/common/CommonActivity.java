/*
 * Hosts a fragment provider inside a common layout with a title bar and back button. start builds
 * the intent, adds NEW_TASK when the context is not an activity, and stores the reveal centre of
 * mainView. It then picks a slide transition, or none when a circular reveal will play. Back
 * presses run the exit reveal once and ignore repeats, and clicks are debounced through a shared
 * ClickFilter.
 */
package com.fenlazo.ui.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.activity.OnBackPressedDispatcher;

import cn.quavatro.ui.FragmentHandlerActivity;

import com.fenlazo.R;

import app.cache.CacheStore;
import app.device.util.ClickFilter;
import app.util.CircularReveal;

public class CommonActivity extends FragmentHandlerActivity implements View.OnClickListener {

    private TextView titleView;

    private boolean backPressHandled = false;

    public static void start(Context context, Class<? extends FragmentProvider> fragment, String action, String key, String value, View mainView) {
        Intent intent = createIntent(context, fragment, action, key, value, CommonActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(CircularReveal.putViewCenter(intent, mainView));
        if (context instanceof Activity) {
            // No source view or no reveal support means a plain slide; otherwise the default
            // transition is suppressed with (0,0) so only the reveal shows.
            if (mainView == null || !CircularReveal.isRevealSupported()) {
                ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            } else {
                ((Activity) context).overridePendingTransition(0,0);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (backPressHandled) {// 已经进行过退出处理，直接忽略再次退出的事件
            return;
        }
        OnBackPressedDispatcher dispatcher = getOnBackPressedDispatcher();
        // Normal back handling runs when callbacks are registered with the dispatcher or the exit
        // reveal does not start.
        if (dispatcher == null || dispatcher.hasEnabledCallbacks() || !CircularReveal.runActivityExitReveal(this)) {
            super.onBackPressed();
        } else {
            backPressHandled = true;
        }
    }

    @Override
    public void onClick(View v) {
        // Fast repeated clicks are dropped before the id is checked.
        if (CacheStore.getByClass(ClickFilter.class).isFastClick()) {
            return;
        }
        if (v.getId() == R.id.back) {
            onBackPressed();
        }
    }

    @Override
    public void setTitle(int title) {
        super.setTitle(title);
        // Resolves the resource id to text for the custom title view, in addition to the platform
        // title.
        if (titleView != null && getResources().getString(title) != null) {
            titleView.setText(getResources().getString(title));
        }
    }

    @Override
    public void initViews() {
        super.initViews();

        backPressHandled = false;
        CircularReveal.enableActivityReveal(this);

        // titleView stays null until here, so setTitle calls made before initViews only reach the
        // platform title.
        titleView = findViewById(R.id.title);
        findViewById(R.id.back).setOnClickListener(this);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (titleView != null && title != null) {
            titleView.setText(title);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_common;
    }
}
