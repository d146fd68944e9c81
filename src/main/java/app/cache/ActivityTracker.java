/*
 * Tracks live activities through the platform lifecycle callbacks so other code can get the top
 * activity, find one by class, or finish them all. Activities are appended when they are about to
 * be created and removed after they are destroyed, so list order is creation order and the last
 * element is the newest. A separate counter follows start/stop pairs to tell whether anything is
 * visible. Resume and pause are forwarded to the Umeng analytics agent.
 */
package app.cache;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Vector synchronizes each single call. Insertion order is the stack order that getTopActivity
     * and finishAll rely on.
     */
    private final List<Activity> activities = new Vector<>();
    private int startedCount = 0;

    @Override
    public void onActivityPreCreated(@NonNull Activity activity, @Nullable Bundle bundle) {
        // Removing first keeps one entry per activity and moves a re-created instance to the end.
        // This is the only place entries are added, and the platform delivers this callback on API
        // 29 and later.
        activities.remove(activity);
        activities.add(activity);
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // Paired with the decrement in onActivityStopped, so the count equals the number of
        // activities between onStart and onStop.
        startedCount += 1;
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        MobclickAgent.onResume(activity);
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        MobclickAgent.onPause(activity);
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        startedCount -= 1;
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {

    }

    @Override
    public void onActivityPostDestroyed(@NonNull Activity activity) {
        activities.remove(activity);
    }

    /**
     * Scans in creation order and returns the earliest-added activity that is an instance of the
     * class, so subclasses match too. Returns null when nothing matches or the class is null.
     */
    public Activity findActivity(Class<? extends Activity> classIntent) {
        if (classIntent == null) {
            return null;
        }
        for (Activity activity : activities) {
            if (activity == null) {
                continue;
            }
            if (classIntent.isInstance(activity)) {
                return activity;
            }
        }
        return null;
    }

    public void finishAll() {
        // Walk to the end first so activities are finished from the top of the stack down
        ListIterator<Activity> iterator = activities.listIterator();
        while (iterator.hasNext()) {
            iterator.next();
        }
        while (iterator.hasPrevious()) {
            Activity activity = iterator.previous();
            if(activity != null && !activity.isFinishing()) {
                activity.finish();
            }
            iterator.remove();
        }
        activities.clear();
    }

    public Activity getTopActivity() {
        int len = activities.size();
        return len < 1 ? null : activities.get(len - 1);
    }

    public boolean hasVisibleActivity() {
        return startedCount > 0;
    }

}
