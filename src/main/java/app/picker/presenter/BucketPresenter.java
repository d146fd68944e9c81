/*
 * Loads bucket lists and pages of media items for a selection string and reports them to a
 * DataLoaderListener. Bucket lists are queried on the io scheduler through BucketMapper. They
 * arrive on the main thread at this presenter as observer, which passes them to the listener under
 * the "buckets" key; on an error an empty list goes out instead. Item pages go through the
 * inherited refresh, with buildModel fetching 36 items per page. Only one bucket query runs at a
 * time: a new request or detach disposes the one still running.
 */
package app.picker.presenter;

import cn.quavatro.core.bean.ResultItemsModel;

import data.loader.DataLoaderListener;
import app.loader.model.ModelLoader;
import app.log.Logger;
import app.media.MediaQuery;
import app.picker.model.BucketEntity;
import app.picker.model.MediaItem;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BucketPresenter extends ModelLoader implements Observer<List<BucketEntity>>
{
    /**
     * Creates a fresh MediaQuery for each selection it maps.
     */
    public static class BucketMapper implements Function<String, List<BucketEntity>>
    {
        @Override
        public List<BucketEntity> apply(String selection) {
            return new MediaQuery().listAlbums(selection);
        }
    }

    /**
     * Items per page and also the offset unit, so page 2 starts at item 72.
     */
    private final int pageSize = 36;

    private Disposable disposable;

    private final MediaQuery repository;

    public BucketPresenter(DataLoaderListener listener)
    {
        super(listener);
        repository = new MediaQuery();
    }


    /**
     * A bucketId of 0 uses the selection unchanged; any other id adds a bucket filter, so
     * selection S with id 7 becomes "S AND bucket_id=7".
     */
    public void loadItems(String selection, int bucketId, int nextPage)
    {
        Logger.warn("load", selection + (bucketId == 0 ? "" : " AND bucket_id=" + bucketId));
        refresh(selection + (bucketId == 0 ? "" : " AND bucket_id=" + bucketId), true, -1, nextPage, "");
    }

    public void loadBuckets(String selection) {
        // Disposing the running query first keeps a slow earlier result from reaching the listener
        // after a newer request.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // subscribeOn puts just and map on the io scheduler, and observeOn moves onNext and
        // onError to the main thread, so the listener is called on the UI thread.
        Observable.just(selection)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(new BucketMapper())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this);
    }

    @Override
    public void onNext(@NonNull List<BucketEntity> buckets) {
        DataLoaderListener l = getListener();
        if (l != null) {
            l.onExtend("buckets", buckets);
        }
    }

    @Override
    public void onComplete() {
        // Clearing the reference marks that no query is running.
        disposable = null;
    }

    @Override
    public void onError(@NonNull Throwable e) {
        // The listener still receives an empty list, so to the listener a failure looks the same
        // as having no buckets.
        disposable = null;
        Logger.warn("buckets", String.valueOf(e));
        DataLoaderListener l = getListener();
        if (l != null) {
            l.onExtend("buckets", new ArrayList<BucketEntity>());
        }
    }

    @Override
    public void onSubscribe(@NonNull Disposable d) {
        // Kept so that loadBuckets and detach can cancel the query.
        disposable = d;
    }

    @Override
    public void detach() {
        // The subscription is disposed before super.detach, so no later result reaches the
        // listener.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        disposable = null;
        super.detach();
    }

    @Override
    public ResultItemsModel buildModel(boolean isRefresh, String selection, int page, String extra, boolean fromCache, int nextPage)
    {
        ResultItemsModel response = new ResultItemsModel();
        // nextPage == 1 sorts ascending by id, anything else descending
        ArrayList<MediaItem> results = repository.listMedia(selection, "_id" + (nextPage == 1 ? " asc" : " desc"), pageSize, page * pageSize);
        // total counts rows before invalid items are removed, so a full page of 36 that holds some
        // invalid entries still reports more data.
        int total = results.size();
        if (total > 0) {
            Iterator<MediaItem> iterator = results.iterator();
            while (iterator.hasNext()) {
                MediaItem next = iterator.next();
                if (next == null || !next.isValid()) {
                    iterator.remove();
                }
            }
        }
        // A page shorter than pageSize is treated as the last one.
        response.setHasData(total == pageSize);
        // Code 0 when the query returned rows, 1 for an empty page.
        response.setCode(total > 0 ? 0 : 1);
        response.setData(results);
        return response;
    }
}
