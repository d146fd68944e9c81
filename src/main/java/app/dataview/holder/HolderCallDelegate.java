package app.dataview.holder;

import data.loader.DataLoader;

public final class HolderCallDelegate {
    /**
     * Forwards a page load to the loader. A null loader is ignored, and callback is never read.
     */
    public static void loadPage(DataViewCallback callback, DataLoader loader, String lastPage, boolean mayCache, int cacheMode, int direction, String autoKey) {
        if (null != loader) {
            loader.refresh(lastPage, mayCache, cacheMode, direction, autoKey);
        }
    }

    /**
     * Calls loader.loadNext(). A null loader is ignored.
     */
    public static void cancelLoad(DataViewCallback callback, DataLoader loader) {
        if (null != loader) {
            loader.loadNext();
        }
    }

    public static void dispatchEvent(DataViewCallback callback, String type, Object data) {

    }

    public static void dispatchNoop(DataViewCallback callback) {

    }
}
