/*
 * Hosts the main tabs and maps the tab types "works", "user" and "home" onto their fragments.
 * start reads a preference and launch builds the intent with an optional tab tag and the
 * auto-start flag, which onRestoreFailed later reads to decide whether to open HeartyActivity
 * after the update and draft checks. The recreating flag separates a recreate from a real destroy,
 * so the app-wide release runs only on a real exit. Back presses first pop tab history, then need
 * a second quick press to leave.
 */
package com.fenlazo.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import app.cache.CacheStore;
import app.config3.AppConfigPrefs;
import app.core.AppContext;
import app.device.util.RateLimiter;
import app.drawing.exception.DrawingExceptionStore;
import app.share.ShareManager;
import app.update.UpdateHelper;
import app.util.AlertHelper;
import app.util.CircularReveal;

import cn.quavatro.ui.FragmentHostActivity;
import cn.quavatro.ui.FragmentTabHostActivity;

import com.fenlazo.App;
import com.fenlazo.R;
import com.fenlazo.ui.common.select.SelectViewFragment;
import com.fenlazo.ui.main.fragment.HomeFragment;
import com.fenlazo.ui.hearty.HeartyActivity;
import com.fenlazo.ui.main.fragment.UserFragment;
import com.fenlazo.ui.poster.PosterWorksFragment;

public class MainViewActivity extends FragmentTabHostActivity {

    /**
     * 启动Activity
     */
    public static void start(Context context, String tag) {
        // Defaults to true when the preference has never been written.
        boolean autoStart = AppConfigPrefs.getInstance()
                .getBoolean("hearty_auto_start", true);
        launch(context, tag, autoStart);
    }

    /**
     * 启动Activity
     */
    public static void launch(Context context, String tag, boolean autoStart) {
        Intent intent = new Intent(context, MainViewActivity.class);
        if (tag != null) {
            intent.putExtra("tag", tag);
        }
        intent.putExtra("hearty_auto_start", autoStart);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-activity
        // context such as the application.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 返回过渡动画
     */
    @Override
    public FragmentTransaction prepareTransaction(FragmentTransaction transaction, String tag) {
        // Only the "back" tag on devices that support the reveal gets these animations, with a
        // transaction created if none was passed; any other case returns the argument unchanged,
        // even if it is null.
        if (CircularReveal.isRevealSupported() && "back".equals(tag)) {
            if (transaction == null) {
                transaction = getSupportFragmentManager().beginTransaction();
            }
            transaction.setCustomAnimations(R.anim.reveal_fade_in, R.anim.reveal_fade_out);
        }
        return transaction;
    }

    @Override
    public FragmentHostActivity.FragmentSpec buildTabSpec(String tabFlag, String tabType, String tabStyle) {
        // The parent's spec is built first and passed into merge along with the fragment class and
        // arguments for that type; any other type keeps the parent's spec.
        FragmentHostActivity.FragmentSpec spec = super.buildTabSpec(tabFlag, tabType, tabStyle);
        if ("works".equals(tabType)) {
            spec = FragmentHostActivity.FragmentSpec.merge(tabFlag, PosterWorksFragment.class,
                    SelectViewFragment.createArguments("works", false), spec);
        } else if ("user".equals(tabType)) {
            spec = FragmentHostActivity.FragmentSpec.merge(tabFlag, UserFragment.class, null, spec);
        } else if ("home".equals(tabType)) {
            spec = FragmentHostActivity.FragmentSpec.merge(tabFlag, HomeFragment.class, null, spec);
        }
        return spec;
    }

    @Override
    public void onRestoreFailed() {
        super.onRestoreFailed();
        UpdateHelper.checkUpdate(this);
        // A draft left by a crash in the editor is offered for restore.
        DrawingExceptionStore.showRestoreCheck(getSupportFragmentManager());
        // The extra defaults to false, so an intent that was not built by launch never auto-starts
        // HeartyActivity.
        if (getIntent() != null && getIntent().getBooleanExtra("hearty_auto_start", false)) {
            HeartyActivity.start(this, 0, null);
        }
    }

    /**
     * Set only by recreate and cleared in onCreate and onDestroy, so it holds only across one
     * recreate cycle.
     */
    private boolean recreating;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recreating = false;
    }

    @Override
    public void recreate() {
        recreating = true;
        super.recreate();
    }

    @Override
    public void onDestroy() {
        iconAnimation = null;
        super.onDestroy();
        if (!recreating) {
            App.getInstance2().release();
        } else {
            recreating = false;
        }
    }

    private Animation iconAnimation;

    @Override
    public boolean onTabSelect(View tabView, String tabType, int position, Object bean, Object object) {
        // Both branches return true, so selection is always reported as handled; the icon animates
        // only after a successful parent selection, on tabs whose type tag is "fresco" or "image"
        // and that have an icon view.
        if (super.onTabSelect(tabView, tabType, position, bean, object)) {
            if (iconAnimation != null) {
                Object type = tabView.getTag(R.id.type);
                if ("fresco".equals(type) || "image".equals(type)) {
                    View iconView = tabView.findViewById(R.id.icon);
                    if (iconView != null) {
                        iconView.startAnimation(iconAnimation);
                    }
                }
            }
            return true;
        }
        return true;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When the running activity gets a new intent, a non-empty tag switches to that tab; a
        // missing or empty tag keeps the current one.
        String tag = intent != null ? intent.getStringExtra("tag") : null;
        if (!TextUtils.isEmpty(tag)) {
            if (tabHost != null) {
                tabHost.selectTabByTag(tag);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result goes to ShareManager after the parent has handled it, so share flows started
        // from this screen get their result.
        ShareManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (iconAnimation == null) {
            // Loaded once with the application context rather than this activity, and cleared in
            // onDestroy.
            iconAnimation = AnimationUtils.loadAnimation(AppContext.getContext().getApplicationContext(), R.anim.menu_icon_change);
        }
    }

    /**
     * 再次点击返回时退出应用
     */
    @Override
    public void onBackPressed() {
        // If popBackTab handles the press, nothing else happens; otherwise the activity exits only
        // when RateLimiter reports this press as too soon after the last, and the first press just
        // shows a tap-again-to-exit toast.
        if (popBackTab()) {
            return;
        }

        RateLimiter filter = CacheStore.getByClass(RateLimiter.class);
        if (filter.isTooSoon()) {
            super.onBackPressed();
        } else {
            AlertHelper.showToastText("再次点击，退出程序~");
        }

    }

}
