/*
 * Runs circular-reveal transitions between screens. The caller stores a reveal centre as the
 * "_cx"/"_cy" ints, either in the Intent that starts an activity or in a Bundle for a view. The
 * started screen calls enableActivityReveal or enableViewReveal before its first layout. This
 * attaches a one-shot layout listener that grows a circle from that centre. On exit,
 * runActivityExitReveal shrinks the circle back to the centre and, through ActivityFinishListener,
 * hides the content and finishes the activity; runViewExitReveal only runs the shrink. A centre of
 * 0 on either axis counts as "no centre", so no animation runs.
 */
package app.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import androidx.fragment.app.Fragment;

import app.cache.CacheStore;
import app.device.util.StatusBarStyle;

import cn.quavatro.ui.R;

import java.lang.ref.WeakReference;

public class CircularReveal {


    private static final int enterDuration = 800;
    private static final int exitDuration = 520;

    public static Intent putRevealCenter(Intent intent, int cx, int cy) {
        if (intent == null) {
            intent = new Intent();
        }
        intent.putExtra("_cx", cx);
        intent.putExtra("_cy", cy);
        return intent;
    }

    public static Intent putViewCenter(Intent intent, View view) {
        return putViewCenterAdjusted(intent, view, false);
    }

    /**
     * A null view leaves the intent unchanged, so the started screen gets no centre and no reveal.
     */
    public static Intent putViewCenterAdjusted(Intent intent, View view, boolean ignoreStatusHeight) {
        if (view != null) {
            int[] center = computeRevealCenter(view, ignoreStatusHeight);
            intent = putRevealCenter(intent, center[0], center[1]);
        }
        return intent;
    }

    public static Bundle putBundleCenter(Bundle bundle, int cx, int cy) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putInt("_cx", cx);
        bundle.putInt("_cy", cy);
        return bundle;
    }

    public static Bundle putBundleViewCenter(Bundle bundle, View view) {
        return putBundleViewCenterAdjusted(bundle, view, false);
    }

    public static Bundle putBundleViewCenterAdjusted(Bundle bundle, View view, boolean ignoreStatusHeight) {
        if (view != null) {
            int[] center = computeRevealCenter(view, ignoreStatusHeight);
            bundle = putBundleCenter(bundle, center[0], center[1]);
        }
        return bundle;
    }

    /**
     * Must run after the content view is set and before its first layout, because the reveal is
     * only started from a layout-change callback. Returns the same activity so calls can be
     * chained.
     */
    public static Activity enableActivityReveal(Activity activity) {
        if (activity != null && isRevealSupported()) {
            View contentView = null;
            try {
                // If the content root is missing or is not a ViewGroup, the exception is swallowed
                // and contentView stays null, so no reveal is attached.
                contentView = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            } catch (Exception ignored) {
            }
            Intent intent = activity.getIntent();
            if (intent != null && contentView != null) {
                int _cx = intent.getIntExtra("_cx", 0);
                int _cy = intent.getIntExtra("_cy", 0);
                if (_cx > 0 && _cy > 0) {
                    contentView.addOnLayoutChangeListener(new RevealLayoutListener(_cx, _cy));
                }
            }
        }
        return activity;
    }


    public static View enableViewReveal(View revealView, Bundle bundle) {
        if (revealView != null && bundle != null && isRevealSupported()) {
            int _cx = bundle.getInt("_cx", 0);
            int _cy = bundle.getInt("_cy", 0);
            if (_cx > 0 && _cy > 0) {
                revealView.addOnLayoutChangeListener(new RevealLayoutListener(_cx, _cy));
            }
        }
        return revealView;
    }

    /**
     * Returns the view's centre in screen pixels, moved up by the status-bar height unless
     * ignoreStatusHeight is set. For example, a view at screen (100, 300) that is 200x80, with a
     * 60 px status bar, gives (100+100, 300+40-60) = (200, 280). A null view gives (0, 0), which
     * later counts as "no centre".
     */
    public static int[] computeRevealCenter(View view, boolean ignoreStatusHeight) {
        int[] center = {0, 0};
        if (view == null)
            return center;

        view.getLocationOnScreen(center);

        center[0] += ((view.getRight() - view.getLeft()) / 2);
        center[1] += ((view.getBottom() - view.getTop()) / 2) -
                (ignoreStatusHeight ? 0 : CacheStore.getByClass(StatusBarStyle.class).getStatusBarHeight(view.getContext()));

        return center;
    }

    public static boolean isRevealSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }


    public static void startWithReveal(Context context, Intent intent, View centerView, boolean ignoreStatusHeight) {
        startActivityWithReveal(context, intent, centerView, ignoreStatusHeight, true, 0);
    }

    public static void startWithRevealFade(Context context, Intent intent, View centerView, boolean ignoreStatusHeight, boolean revealFade) {
        startActivityWithReveal(context, intent, centerView, ignoreStatusHeight, revealFade, 0);
    }

    /**
     * Stores the centre of centerView in the intent, then starts the activity. It uses
     * startActivityForResult only when the context is an Activity and requestCode is positive.
     */
    public static void startActivityWithReveal(Context context, Intent intent, View centerView,
                                               boolean ignoreStatusHeight, boolean revealFade,
                                               int requestCode) {
        if (context == null || intent == null)
            return;
        boolean hasActivity = context instanceof Activity;
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!hasActivity)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (hasActivity && requestCode > 0) {
            ((Activity) context).startActivityForResult(putViewCenterAdjusted(intent, centerView, ignoreStatusHeight), requestCode);
        } else {
            context.startActivity(putViewCenterAdjusted(intent, centerView, ignoreStatusHeight));
        }
        if (hasActivity) {
            // When a reveal will run, the system transition is turned off so only the circle is
            // seen. Without a centre view or reveal support, a fade is used when revealFade is
            // set; otherwise the system default is left in place.
            if (centerView != null && isRevealSupported()) {
                (((Activity) context)).overridePendingTransition(0, 0);
            } else if (revealFade) {
                ((Activity) context).overridePendingTransition(
                        R.anim.fade_in,
                        R.anim.fade_out
                );
            }
        }
    }

    /**
     * Fragment version of startActivityWithReveal. The transition override is applied to the host
     * activity and is skipped when the fragment is detached.
     */
    public static void startFragmentWithReveal(Fragment fragment, Intent intent, View centerView,
                                               boolean ignoreStatusHeight, boolean revealFade,
                                               int requestCode) {
        if (fragment == null || intent == null)
            return;

        if (requestCode > 0) {
            fragment.startActivityForResult(putViewCenterAdjusted(intent, centerView, ignoreStatusHeight), requestCode);
        } else {
            fragment.startActivity(putViewCenterAdjusted(intent, centerView, ignoreStatusHeight));
        }

        Activity host = fragment.getActivity();
        if (host != null) {
            if (centerView != null && isRevealSupported()) {
                host.overridePendingTransition(0, 0);
            } else if (revealFade) {
                host.overridePendingTransition(
                        R.anim.fade_in,
                        R.anim.fade_out
                );
            }
        }
    }
    /**
     * Returns true when the exit animation was started; the activity is then finished when it
     * ends. Returns false when no animation ran and the activity was left as it was.
     */
    public static boolean runActivityExitReveal(Activity activity) {
        if (activity == null || !isRevealSupported())
            return false;

        View contentView = null;
        try {
            contentView = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        } catch (Exception ignored) {
        }

        Intent intent = activity.getIntent();
        if (intent != null && contentView != null) {

            int _cx = intent.getIntExtra("_cx", 0);
            int _cy = intent.getIntExtra("_cy", 0);
            if (_cx > 0 && _cy > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The radius reaches the farthest corner from the centre. For example, centre
                // (200, 280) in a 1080x1920 view gives hypot(880, 1640), about 1861 px.
                float finalRadius = (float) Math.hypot(
                        Math.max(_cx, contentView.getRight() - _cx),
                        Math.max(_cy, contentView.getBottom() - _cy)
                );

                // Shrinks the circle from the full radius down to 0, the reverse of the entry
                // reveal.
                Animator anim = ViewAnimationUtils.createCircularReveal(contentView, _cx, _cy, finalRadius, 0);
                anim.setInterpolator(new DecelerateInterpolator(2f));
                anim.setDuration(exitDuration);
                anim.addListener(new ActivityFinishListener(activity));
                anim.start();
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true whenever a positive centre was stored, even if building the animation threw. No
     * end listener is attached, so nothing happens to the view when the animation ends.
     */
    public static boolean runViewExitReveal(View contentView, Bundle bundle) {
        if (contentView == null || bundle == null || !isRevealSupported())
            return false;
        int _cx = bundle.getInt("_cx", 0);
        int _cy = bundle.getInt("_cy", 0);
        if (_cx > 0 && _cy > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                float finalRadius = (float) Math.hypot(
                        Math.max(_cx, contentView.getRight() - _cx),
                        Math.max(_cy, contentView.getBottom() - _cy)
                );

                Animator anim = ViewAnimationUtils.createCircularReveal(contentView, _cx, _cy, finalRadius, 0);
                anim.setInterpolator(new DecelerateInterpolator(2f));
                anim.setDuration(exitDuration);
                anim.start();
            } catch (Exception ignored) {
            }
            return true;
        }
        return false;
    }

    /**
     * One-shot layout listener that runs the entry reveal once the view has its real size.
     */
    public static class RevealLayoutListener implements View.OnLayoutChangeListener {

        public final int centerX, centerY;

        public RevealLayoutListener(int centerX, int centerY) {
            this.centerX = centerX;
            this.centerY = centerY;
        }

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Removed first so later layout passes do not start the reveal again.
            v.removeOnLayoutChangeListener(this);
            if (centerX > 0 && centerY > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                float finalRadius = (float) Math.hypot(
                        Math.max(centerX, v.getRight() - centerX),
                        Math.max(centerY, v.getBottom() - centerY)
                );
                // Grows from radius 0 to the farthest corner over 800 ms.
                Animator animator = ViewAnimationUtils.createCircularReveal(v, centerX, centerY, 0, finalRadius);
                animator.setInterpolator(new DecelerateInterpolator(2f));
                animator.setDuration(enterDuration);
                animator.start();
            }
        }
    }


    /**
     * Finishes the activity when its exit animation ends. It holds the activity only weakly, so a
     * pending animation does not keep it alive.
     */
    public static class ActivityFinishListener extends AnimatorListenerAdapter {

        public final WeakReference<Activity> activityRef;

        public ActivityFinishListener(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            Activity activity = activityRef.get();
            super.onAnimationEnd(animator);
            // Clears the listeners so the animator no longer refers to this object.
            animator.removeListener(this);
            animator.removeAllListeners();
            if (activity != null) {
                try {
                    View contentView = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
                    if (contentView != null) {
                        // The content is hidden so the fully shrunk view does not reappear before
                        // the activity closes.
                        contentView.setVisibility(View.GONE);
                    }
                } catch (Exception ignored) {
                }
                // finish() is called only if the activity is not already finishing.
                if (!activity.isFinishing())
                    activity.finish();
            }
            activityRef.clear();
        }
    }
}
