package app.cache.state;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Saving may throw. The boolean from restore reports whether the state was applied.
 */
public interface StateHandler {
    void onSaveState(HashMap<String, Serializable> state) throws Exception;
    boolean onRestoreState(HashMap<String, Serializable> state);
}
