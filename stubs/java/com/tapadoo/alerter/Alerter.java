// Stand-in for Tapadoo Alerter (com.tapadoo.alerter.Alerter), not served by a registry: shows the alert as a bar on top of the activity's window.
package com.tapadoo.alerter;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class Alerter {
    private static WeakReference<TextView> current = new WeakReference<>(null);

    private final WeakReference<Activity> activityRef;
    private CharSequence title;
    private CharSequence text;
    private int icon;
    private int backgroundRes;
    private long duration = 3000L;
    private boolean progress;
    private boolean dismissable = true;
    private float elevation;
    private int enterAnimation;

    private Alerter(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public static Alerter create(Activity activity) {
        return new Alerter(activity);
    }

    public static boolean isShowing() {
        TextView view = current.get();
        return view != null && view.getParent() != null;
    }

    public static void hide() {
        TextView view = current.get();
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        current.clear();
    }

    /** The alert on screen, or null. */
    public static TextView getCurrentView() {
        return isShowing() ? current.get() : null;
    }

    public Alerter setTitle(CharSequence title) { this.title = title; return this; }

    public Alerter setText(CharSequence text) { this.text = text; return this; }

    public Alerter setIcon(int icon) { this.icon = icon; return this; }

    public Alerter setBackgroundColorRes(int colorRes) { this.backgroundRes = colorRes; return this; }

    public Alerter setDuration(long duration) { this.duration = duration; return this; }

    public Alerter enableProgress(boolean progress) { this.progress = progress; return this; }

    public Alerter setDismissable(boolean dismissable) { this.dismissable = dismissable; return this; }

    public Alerter setElevation(float elevation) { this.elevation = elevation; return this; }

    public Alerter setEnterAnimation(int anim) { this.enterAnimation = anim; return this; }

    public TextView show() {
        Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) return null;
        hide();
        final TextView view = new TextView(activity);
        // Title and text are joined into one TextView, where Tapadoo Alerter shows them in
        // separate title and text views.
        view.setText(text == null ? title : title + "\n" + text);
        view.setTextColor(0xFFFFFFFF);
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad * 2, pad, pad);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setCompoundDrawablePadding(pad);
        if (icon != 0) view.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        view.setBackgroundColor(backgroundRes != 0 ? activity.getResources().getColor(backgroundRes) : 0xFF323232);
        view.setElevation(elevation);
        if (dismissable) view.setOnClickListener(v -> hide());
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        if (enterAnimation != 0) view.startAnimation(AnimationUtils.loadAnimation(activity, enterAnimation));
        current = new WeakReference<>(view);
        // In Tapadoo Alerter, enableProgress only shows a progress bar and the alert still hides
        // after its duration. Here it turns the timed hide off instead.
        if (!progress) {
            view.postDelayed(() -> {
                if (current.get() == view) hide();
            }, duration);
        }
        return view;
    }
}
