/*
 * Keeps one DialogFragment instance per class inside named groups and shows or dismisses that
 * cached instance. The show helpers resolve a FragmentManager from the given context or, failing
 * that, from the top activity known to the ActivityTracker. They then call getOrCreate, which
 * reuses the cached instance or builds one by reflection. The cache holds references only, and
 * clearing it never dismisses a dialog.
 */
package app.cache;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import cn.quavatro.core.BaseApplication;

import java.util.HashMap;
import java.util.Map;

public class DialogManager {

    /**
     * Maps a group name to a map of fully qualified class name to dialog instance.
     */
    private final Map<String, Map<String, DialogFragment>> dialogs = new HashMap<>();
    private static DialogManager instance = null;

    private DialogManager() {

    }

    public static void release() {
        if (instance != null) {
            instance.clearGroup(null);
            instance = null;
        }
    }

    public static DialogManager getInstance() {
        if (null == instance) {
            instance = new DialogManager();
        }
        return instance;
    }

    private String groupKey(String group) {
        // A null or empty group is stored under "default".
        return group == null || group.isEmpty() ? "default" : group;
    }

    /**
     * A null or empty group clears every group. A named group is removed by its exact name, so the
     * default group is cleared by passing "default".
     */
    public void clearGroup(String group) {
        if (group == null || group.isEmpty()) {
            for (Map.Entry<String, Map<String, DialogFragment>> entry : dialogs.entrySet()) {
                if (entry.getValue() == null) continue;
                entry.getValue().clear();
            }
            dialogs.clear();
        } else {
            final Map<String, DialogFragment> items = dialogs.remove(group);
            if (items != null) {
                items.clear();
            }
        }
    }

    public <T extends DialogFragment> T getOrCreate(String group, @NonNull Class<? extends T> clazz) {
        if (clazz == null) return null;
        group = groupKey(group);
        final String key = clazz.getName();
        Map<String, DialogFragment> items = dialogs.get(group);
        if (items == null) {
            dialogs.put(group, items = new HashMap<>());
        }
        DialogFragment dialogItem = items.get(key);
        if (dialogItem != null) return (T) dialogItem;
        try {
            // Needs an accessible no-argument constructor. On failure the stack trace is printed,
            // nothing is cached, and null is returned.
            dialogItem = clazz.newInstance();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        if (dialogItem != null) {
            items.put(key, dialogItem);
        }
        return (T) dialogItem;
    }

    public void dismiss(@NonNull Class<? extends DialogFragment> clazz) {
        dismissInGroup(null, clazz);
    }

    public void dismissInGroup(String group, @NonNull Class<? extends DialogFragment> clazz) {
        if (clazz == null) return;
        final String key = clazz.getName();
        group = groupKey(group);
        final Map<String, DialogFragment> items = dialogs.get(group);
        // An unknown group or class does nothing. A dismissed instance stays cached and is reused
        // by the next show.
        final DialogFragment dialogItem = items == null ? null : items.get(key);
        if (dialogItem != null) {
            dialogItem.dismissAllowingStateLoss();
        }
    }

    public <T extends DialogFragment> T show(Context context, @NonNull Class<? extends T> clazz, Bundle args) {
        return showInContext(context, null, clazz, args);
    }

    public <T extends DialogFragment> T showInContext(Context context, String group, @NonNull Class<? extends T> clazz, Bundle args) {
        FragmentManager manager = null;
        // Prefers the context's own FragmentManager. Otherwise it uses the newest tracked activity
        // when that is a FragmentActivity, and returns null when neither is available.
        if (context instanceof FragmentActivity) {
            manager = ((FragmentActivity) context).getSupportFragmentManager();
        }
        if (manager == null && BaseApplication.getInstance() != null) {
            final Activity activity = BaseApplication.getInstance().getLifecycleHelper()
                    .getActivityTracker().getTopActivity();
            if (activity != null && activity instanceof FragmentActivity) {
                manager = ((FragmentActivity) activity).getSupportFragmentManager();
            }
        }
        if (manager == null) return null;
        return showInManager(manager, group, clazz, args);
    }

    public <T extends DialogFragment> T showWithManager(FragmentManager manager, @NonNull Class<? extends T> clazz, Bundle args) {
        return showInManager(manager, null, clazz, args);
    }

    public <T extends DialogFragment> T showInManager(FragmentManager manager, String group, @NonNull Class<? extends T> clazz, Bundle args) {
        final DialogFragment dialogItem = getOrCreate(group, clazz);
        if (dialogItem != null && manager != null) {
            // Any exception thrown while showing is ignored, and the cached instance is still
            // returned.
            try {
                // A dialog that is already showing is left alone and keeps its arguments.
                // Otherwise the arguments are replaced only when args is non-null, and the class
                // name is used as the fragment tag.
                if (dialogItem.getDialog() == null || !dialogItem.getDialog().isShowing()) {
                    if (args != null) {
                        dialogItem.setArguments(args);
                    }
                    dialogItem.show(manager, clazz.getName());
                    // Runs the pending show transaction at once instead of waiting for it to be
                    // scheduled.
                    manager.executePendingTransactions();
                }
            } catch (Exception e) {
            }
        }
        return (T) dialogItem;
    }

}
