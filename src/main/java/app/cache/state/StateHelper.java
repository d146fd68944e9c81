/*
 * Saves a screen's state map into StateStorage under a chosen key and writes that key into the
 * Bundle. Restoring reads the key back, then either loads the map asynchronously or reads it
 * synchronously, and calls onRestoreFailed when nothing usable comes back.
 */
package app.cache.state;

import android.os.Bundle;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;

public final class StateHelper {

    /**
     * 从Bundle中读取状态key并恢复状态，没有key或恢复失败时回调onRestoreFailed。
     */
    public static void restoreState(Stateful stateful, Bundle saved) {
        String key = null;
        if (saved != null) {
            // This literal equals Stateful.STATE_DATA_KEY, the entry saveState writes.
            key = saved.getString("state_data_key", null);
        }
        if (!TextUtils.isEmpty(key)) {
            if (stateful.isStateRestorable()) {
                StateStorage.restoreAsync(key, saved, stateful);
            } else {
                boolean restored = false;
                try {
                    HashMap<String, Serializable> state = StateStorage.getInstance().getMap(key);
                    if (state != null) {
                        restored = stateful.applyState(saved, state);
                    }
                } catch (Exception e) {
                }
                // Reached when the map is missing or applyState returns false or throws. For
                // example, a save that collected no data still wrote the key, so getMap finds
                // nothing here.
                if (!restored) {
                    stateful.onRestoreFailed();
                }
            }
        } else {
            stateful.onRestoreFailed();
        }
    }

    /**
     * 提供自定义的KEY保存
     */
    public static boolean saveState(Stateful stateful, Bundle bundle, String key) {
        HashMap<String, Serializable> state = new HashMap();
        boolean hasData = stateful.collectState(bundle, state);
        if (hasData) {
            StateStorage.getInstance().putMap(key, state);
        }
        bundle.putString(Stateful.STATE_DATA_KEY, key);
        return hasData;
    }

    public static boolean isRestoreEnabled(Stateful stateful) {
        return false;
    }
}
