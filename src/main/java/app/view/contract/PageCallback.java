package app.view.contract;

import java.util.HashMap;

/**
 * Callbacks a page receives for data changes, finishing and reloading.
 */
public interface PageCallback {
    void onDataChanged(HashMap data);

    void finish();

    void onReload();
}
