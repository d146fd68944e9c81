/*
 * DataLoader that fetches a page of items through the Retrofit ApiService. The request runs on the
 * io scheduler, and the result is delivered on the Android main thread to a
 * DataLoader.LoadCallback. Each fetch cancels the previous callback first, and detach cancels the
 * current callback before the base class detaches.
 */
package app.loader.model;

import app.data.api.ApiService;
import app.network.RetrofitManager;

import data.loader.DataLoader;
import data.loader.DataLoaderListener;

public class DirectLoader extends DataLoader {
    private DataLoader.LoadCallback subscriber;

    public DirectLoader(DataLoaderListener listener) {
        super(listener);
    }

    public DirectLoader() {
        this(null);
    }

    @Override
    public void fetchRemote(boolean refresh, String path, int page, String condition, boolean cache, int version, String key) {
        if (subscriber != null) {
            subscriber.cancel();
        }
        subscriber = new DataLoader.LoadCallback(this, refresh, path, page, condition, cache, version, key);
        // The final argument is the current time in milliseconds, so every call sends a different
        // value.
        RetrofitManager.createService(ApiService.class)
                .getItems(path, page, condition, cache, version, key, System.currentTimeMillis())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    @Override
    public void detach() {
        if (subscriber != null) {
            subscriber.cancel();
        }
        subscriber = null;
        super.detach();
    }
}
