/*
 * A screen with no content of its own that takes a URL from its launch intent, hands it to
 * UrlRouter and then finishes. The URL comes from the "url" extra, falling back to the intent's
 * data string; if it is empty or the router does not handle it, and no MainViewActivity is open,
 * the splash screen is started. start() opens a URL this way from any context. The send handlers
 * show a loading dialog, log the shared streams and text, and finish after five seconds.
 */
package com.fenlazo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.fenlazo.ui.dialog.loading.ScheduleLoadingDialogFragment;
import com.fenlazo.ui.main.MainViewActivity;
import com.fenlazo.ui.splash.SplashActivity;

import app.cache.DialogManager;
import app.cache.CacheStore;
import app.cache.TaskExecutor;
import app.progress.ProgressView;
import app.device.util.StatusBarStyle;
import app.log.Logger;
import app.router.UrlRouter;

import java.util.ArrayList;

public class ViewActivity extends FragmentActivity {

    /**
     * Prefers the "url" extra set by start(); an empty extra falls back to the data string, as for
     * a link opened from outside. A null intent gives null.
     */
    private String getUrlFromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        String url = intent.getStringExtra("url");
        return TextUtils.isEmpty(url) ? intent.getDataString() : url;
    }

    private void finishAfterSend() {
        finish();
    }

    private void finishAfterSendMultiple() {
        finish();
    }

    private void handleSendAction(@NonNull Intent intent, String type) {

        ProgressView progressView = DialogManager.getInstance().showWithManager(getSupportFragmentManager(),
                ScheduleLoadingDialogFragment.class, null);

        Intent sendIntent = intent;
        Uri uri = sendIntent.getParcelableExtra(Intent.EXTRA_STREAM);
        String p = sendIntent.getStringExtra(Intent.EXTRA_TEXT);

        Logger.warn("onSendActionHandle", "uri", uri, "text", p);

        // Finishing is delayed by 5 * 1000 ms, five seconds, while the loading dialog stays up.
        TaskExecutor.getInstance().getMainHandler().postDelayed(() -> {
            finishAfterSend();
        }, 5 * 1000);

        progressView.setMax(99);

    }

    private void handleSendMultipleAction(@NonNull Intent intent, String type) {
        ProgressView progressView = DialogManager.getInstance().showWithManager(getSupportFragmentManager(),
                ScheduleLoadingDialogFragment.class, null);

        Intent sendIntent = intent;
        ArrayList<Uri> uris = sendIntent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        ArrayList<String> texts = sendIntent.getStringArrayListExtra(Intent.EXTRA_TEXT);
        Logger.warn("onSendMultipleActionHandle", "uris", uris, "texts", texts);

        TaskExecutor.getInstance().getMainHandler().postDelayed(() -> {
            finishAfterSendMultiple();
        }, 5 * 1000);

        progressView.setMax(99);

    }

    private void handleViewIntent(@NonNull Intent intent) {
        try {
            // Reads getIntent() rather than the intent argument; when called from onCreate both
            // are the same object.
            String uri = getUrlFromIntent(getIntent());
            // Short-circuit order: the router is asked only for a non-empty URL, and the tracker
            // is searched only when no route handled it. For example, an unknown URL with the main
            // screen already open starts no new screen.
            if ((TextUtils.isEmpty(uri) ||
                    !UrlRouter.getInstance().handle(this, this, uri)) &&
                    App.getInstance2().getLifecycleHelper().getActivityTracker().findActivity(MainViewActivity.class) == null) {
                SplashActivity.startWithArgs(this, true, null, null);
            }
        } catch (Exception ignore) {
        }
        // finish() runs on every path, including after a swallowed exception, so this screen does
        // not stay open.
        finish();
    }

    public static void start(Context context, String url) {
        // A null context or an empty URL makes this a no-op.
        if (context != null && !TextUtils.isEmpty(url)) {
            Intent intent = new Intent(context, ViewActivity.class);
            intent.putExtra("url", url);
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, so it
            // is added only in that case.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // Clears the status bar colour through the cached StatusBarStyle, only on API 19 and
            // above.
            CacheStore.getByClass(StatusBarStyle.class).clearStatusBarColor(getWindow());
        }

        Intent intent = getIntent();
        // A null intent ends the screen at once without routing.
        if (intent == null) {
            finish();
            return;
        }
        handleViewIntent(intent);
    }
}
