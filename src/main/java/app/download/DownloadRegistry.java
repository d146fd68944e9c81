/*
 * Process-wide registry that groups download listeners by key and passes events out to them.
 * register, dispatch and cancel each hand their work to TaskExecutor.runOnMain, so the map is
 * changed and read through that one route. clear and clearInstance touch the map directly. A
 * caller registers listeners under a key, dispatches actions for that key, and cancels the key to
 * drop all of its listeners at once.
 */
package app.download;

import android.text.TextUtils;

import app.cache.TaskExecutor;
import app.data.ValueCallback2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DownloadRegistry {
    private final Map<String, ArrayList<DownloadListener2>> listenersByKey;
    /**
     * Created lazily by getInstance. clearInstance empties it and drops the reference, so the next
     * getInstance builds a fresh, empty registry.
     */
    private static DownloadRegistry instance = null;

    private DownloadRegistry() {
        this.listenersByKey = new HashMap<>();
    }

    public static void clearInstance() {
        if (DownloadRegistry.instance != null) {
            DownloadRegistry.instance.clear();
            DownloadRegistry.instance = null;
        }
    }

    public static DownloadRegistry getInstance() {
        if (DownloadRegistry.instance == null) {
            DownloadRegistry.instance = new DownloadRegistry();
        }
        return DownloadRegistry.instance;

    }

    /**
     * Ignores an empty key and creates the list on first use. It skips a listener that is already
     * present, so registering the same listener twice for one key still notifies it once.
     */
    private void addListener(String mKey, DownloadListener2 listener) {
        if (!TextUtils.isEmpty(mKey)) {
            ArrayList<DownloadListener2> listeners = listenersByKey.get(mKey);
            if (listeners == null) {
                listeners = new ArrayList<>();
                listeners.add(listener);
                listenersByKey.put(mKey, listeners);
            } else if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    /**
     * Runs action on each non-null listener for the key, in registration order. An exception from
     * any listener ends the loop and is swallowed, so later listeners miss that event. An unknown
     * key or a null action does nothing.
     */
    private void notifyListeners(String mKey, ValueCallback2 action) {
        ArrayList<DownloadListener2> listeners = listenersByKey.get(mKey);
        if (action != null && listeners != null) {
            try {
                for (DownloadListener2 listener : listeners) {
                    if (listener != null) {
                        action.accept(listener);
                    }
                }
            } catch (Exception ignore) {

            }
        }
    }

    private void removeListeners(String mKey) {
        if (!TextUtils.isEmpty(mKey)) {
            listenersByKey.remove(mKey);
        }
    }

    public void register(String mKey, DownloadListener2 listener) {
        TaskExecutor.getInstance().runOnMain(() -> addListener(mKey, listener));
    }

    public void clear() {
        listenersByKey.clear();
    }

    public void dispatch(String mKey, ValueCallback2<DownloadListener2> action) {
        TaskExecutor.getInstance().runOnMain(() -> notifyListeners(mKey, action));
    }

    public void cancel(String mKey) {
        TaskExecutor.getInstance().runOnMain(() -> removeListeners(mKey));
    }

}
