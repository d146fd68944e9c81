/*
 * Shows short in-app banner alerts of five kinds (error, info, loading, success, warning), plus
 * plain toasts. Each `...Res` method turns string resource ids into text, with 0 meaning "no
 * text", and hands it to the matching `...Text` method. Each `...Text` method fixes the colour,
 * icon, duration and tap-to-dismiss flag for its kind. All of them then go through showAlert.
 * showAlert builds the banner with the Alerter library on the given activity, falls back to the
 * top tracked activity, and shows a toast when neither exists.
 */
package app.util;

import android.app.Activity;
import android.os.Build;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import app.cache.ActivityTracker;
import app.core.AppContext;
import app.file.DeviceUtils;

import com.fenlazo.App;
import com.tapadoo.alerter.Alerter;
import com.fenlazo.R;

public class AlertHelper {

    private final static int cornerRadius = DeviceUtils.dpToPx(3f);

    public static void showErrorRes(Activity activity, int title, int content) {
        // A resource id of 0 becomes null, and a null title later makes showAlert return without
        // showing anything.
        showErrorText(activity, title == 0 ? null : AppContext.getString(title),
                content == 0 ? null : AppContext.getString(content));
    }

    public static void showErrorText(Activity activity, String title, String content) {
        showAlert(activity, title, content, R.color.colorAlertError, R.drawable.ic_alerter_error,2200, false, true);
    }

    public static void showInfoRes(Activity activity, int title, int content) {
        showInfoText(activity, title == 0 ? null : AppContext.getString(title),
                content == 0 ? null : AppContext.getString(content));
    }

    public static void showInfoText(Activity activity, String title, String content) {
        showAlert(activity, title, content, R.color.colorAlertInfo, R.drawable.ic_alerter_notifications,2200, false, false);
    }

    public static void showLoadingRes(Activity activity, int title, int content) {
        showLoadingResTimed(activity, title, content,10000);
    }

    public static void showLoadingResTimed(Activity activity, int title, int content, int durationMillis) {
        showLoadingTextTimed(activity, title == 0 ? null : AppContext.getString(title),
                content == 0 ? null : AppContext.getString(content),durationMillis);
    }
    public static void showLoadingText(Activity activity, String title, String content) {
        showLoadingTextTimed(activity, title, content, 10000);
    }

    public static void showLoadingTextTimed(Activity activity, String title, String content, int durationMillis) {
        // Loading banners pass icon 0, so no icon is set, and turn on the progress indicator. Tap
        // dismissal is off, so they stay until the duration ends; the untimed variants use 10000
        // ms.
        showAlert(activity, title, content, R.color.colorAlertLoading, 0, durationMillis, true, false);
    }

    public static void showAlert(Activity activity, String title, String content,
                                 @DrawableRes int background, @DrawableRes int icon,
                                 int durationMillis, boolean loading, boolean tapVanish) {
        // With no title nothing is shown at all, not even the toast fallback.
        if (title == null || title.isEmpty())
            return;
        if (activity == null) {
            // A null activity is replaced by whichever activity the app's lifecycle tracker
            // reports as topmost.
            ActivityTracker tracker = App.getInstance2().getLifecycleHelper().getActivityTracker();
            activity = tracker.getTopActivity();
        }
        // without an activity to attach to, fall back to a toast
        if (activity == null) {
            showToastText(title);
            return;
        }
        Alerter alert = Alerter.create(activity)
                .setDismissable(tapVanish)
                .enableProgress(loading)
                .setTitle(title)
                .setDuration(durationMillis < 500 ? 1500L : durationMillis);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Elevation is only applied from API 21 up, where view elevation exists.
            alert.setElevation(cornerRadius);
        }
        // While another banner is already visible, the new one fades in instead of using the
        // default entry animation.
        if (Alerter.isShowing()) {
            alert.setEnterAnimation(cn.quavatro.ui.R.anim.fade_in);
        }
        // A zero icon, an empty content or a zero background is skipped, which leaves the
        // library's default for that part.
        if (icon != 0) {
            alert.setIcon(icon);
        }
        if (content != null && !content.isEmpty()) {
            alert.setText(content);
        }
        if (background != 0) {
            alert.setBackgroundColorRes(background);
        }
        alert.show();
    }
    public static void showSuccessRes(Activity activity, int title, int content) {
        showSuccessText(activity, title == 0 ? null : AppContext.getString(title),
                content == 0 ? null : AppContext.getString(content));
    }

    public static void showSuccessText(Activity activity, String title, String content) {
        // Success banners use a shorter 1500 ms duration than the other kinds, which use 2200 ms.
        showAlert(activity, title, content, R.color.colorAlertSuccess, R.drawable.ic_alerter_success,1500, false, true);
    }

    public static void showToastRes(@StringRes int content) {
        // Toasts use the application context, so they work even when no activity is available.
        Toast.makeText(AppContext.getContext(), content, Toast.LENGTH_SHORT).show();
    }

    public static void showToastText(String content) {
        Toast.makeText(AppContext.getContext(), content, Toast.LENGTH_SHORT).show();
    }

    public static void showWarningRes(Activity activity, int title, int content) {
        showWarningText(activity, title == 0 ? null : AppContext.getString(title),
                content == 0 ? null : AppContext.getString(content));
    }

    public static void showWarningText(Activity activity, String title, String content) {
        showAlert(activity, title, content, R.color.colorAlertWarning, R.drawable.ic_alerter_warning,2200, false, true);
    }
}
