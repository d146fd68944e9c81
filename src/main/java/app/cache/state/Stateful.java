/*
 * Contract a screen implements so StateHelper and StateStorage can collect, persist and reapply
 * its state map. STATE_DATA_KEY names the Bundle entry that holds the storage key.
 */
package app.cache.state;

import android.os.Bundle;

import java.io.Serializable;
import java.util.HashMap;

public interface Stateful {
    String STATE_DATA_KEY = "state_data_key";
    void onRestoreFailed();
    void onRestoreState(Bundle saved);
    boolean collectState(Bundle saved,HashMap<String,Serializable> state);
    boolean isStateRestorable();
    boolean persistState(Bundle saved, String key);
    boolean applyState(Bundle saved,HashMap<String,Serializable> state);
}
