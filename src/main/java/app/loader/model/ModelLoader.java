/*
 * DataLoader base whose subclasses produce their results locally through buildModel instead of
 * through a network service. fetchRemote is final: it cancels any earlier callback, runs
 * buildModel on the io scheduler and delivers the model to a DataLoader.LoadCallback on the
 * Android main thread. detach cancels the pending callback before the base class detaches.
 */
package app.loader.model;

import cn.quavatro.core.bean.ResultItemsModel;

import data.loader.DataLoader;
import data.loader.DataLoaderListener;

import io.reactivex.Observable;

public abstract class ModelLoader extends DataLoader {
    private DataLoader.LoadCallback subscriber;

    public ModelLoader(DataLoaderListener listener) {
        super(listener);
    }

    public ModelLoader() {
        this(null);
    }

    /**
     * When reached through fetchRemote, this runs on an io thread. An exception it throws is
     * delivered by RxJava as an error to the subscribed callback.
     */
    public abstract ResultItemsModel buildModel(boolean refresh,
                                                String path,
                                                int page,
                                                String condition,
                                                boolean cache,
                                                int version);

    private ResultItemsModel fetchModel(boolean refresh,
                                        String path,
                                        int page,
                                        String condition,
                                        boolean cache,
                                        int version, String key) throws Exception {
        return buildModel(refresh, path, page, condition, cache, version);
    }

    @Override
    public final void fetchRemote(boolean refresh, String path, int page, String condition, boolean cache, int version, String key) {
        if (subscriber != null) {
            subscriber.cancel();
        }
        subscriber = new DataLoader.LoadCallback(this, refresh, path, page, condition, cache, version, key);
        // just emits path once on subscription. Because subscribeOn comes first, that emission and
        // the map to fetchModel both run on an io thread, and observeOn moves only the result to
        // the main thread.
        Observable.just(path)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(item -> fetchModel(refresh, path, page, condition, cache, version, item))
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
