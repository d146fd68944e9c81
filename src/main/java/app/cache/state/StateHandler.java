package app.cache.state;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Restoring may throw. The boolean from saving reports whether any state was written.
 */
public interface StateHandler {
    void onRestoreState(HashMap<String, Serializable> state) throws Exception;
    boolean onSaveState(HashMap<String, Serializable> state);
}
