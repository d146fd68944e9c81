/*
 * Lets the owner of a DataViewHolder take over refresh loads and next-page loads (the holder calls
 * onCancelLoad on its load-more path), and receive back-to-top clicks and extension events.
 */
package app.dataview.holder;

import data.loader.DataLoader;

public interface DataViewCallback {
    void onLoad(DataLoader loader, String path, boolean mayCache, int cacheMode, int direction, String autoKey);

    void onCancelLoad(DataLoader loader);

    void onScrollTopClicked();

    void onEvent(String type, Object data);

    boolean isAvailable();
}
