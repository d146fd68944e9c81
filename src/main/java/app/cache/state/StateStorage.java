/*
 * Keeps saved screen state maps in a memory cache backed by a disk cache in the external cache
 * directory's state folder, through one lazily created instance. The synchronous path reads an
 * entry with popEntry. The asynchronous path reads it with get on RxJava's single scheduler and
 * hands it to a RestoreSubscriber on the main thread. That subscriber holds the Stateful weakly
 * and applies the map only while its Activity is not finishing or its Fragment is not detached.
 */
package app.cache.state;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.core.AppContext;
import app.cache.api.Cache;
import app.cache.impl.DiskCache;
import app.cache.impl.MemoryCache;
import app.cache.CacheStore;
import app.net.observer.WeakRefObserver;
import app.device.util.StorageDirs;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;

public class StateStorage extends MemoryCache {
    private static StateStorage instance;

    private StateStorage(int size, Cache api) {
        super(size, api);
    }

    public static synchronized void clearAllStates() {
        // Evicts the disk side first; release then clears memory and drops the instance, so the
        // next getInstance builds a fresh one.
        getInstance().getDiskCache().evict(true);
        release();
    }

    public static synchronized StateStorage getInstance() {
        // The static synchronized methods share the class lock, so creation, clearing and release
        // cannot interleave.
        if (instance == null) {
            File dir = CacheStore.getByClass(StorageDirs.class).getExternalCacheDir(AppContext.getContext(), "state");
            instance = new StateStorage(10, new DiskCache(dir));
        }
        return instance;
    }

    public static Observable<HashMap<String, Serializable>> loadStateAsync(String stateKey) {
        // The single scheduler runs loads one after another off the main thread, and results come
        // back on the main thread.
        return Observable.just(stateKey)
                .subscribeOn(io.reactivex.schedulers.Schedulers.single())
                .map(new StateLoader())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    public static void restoreAsync(String stateKey, Bundle bundle, Stateful stateful) {
        loadStateAsync(stateKey).subscribe(new RestoreSubscriber(stateful, bundle));
    }

    public static synchronized void release() {
        if (instance != null) {
            instance.clear();
            instance = null;
        }
    }

    public HashMap<String, Serializable> getMap(String key) {
        Serializable data = popEntry(key);
        HashMap<String, Serializable> map = null;
        if (data != null && data instanceof HashMap) {
            map = (HashMap<String, Serializable>) data;
        }
        return map != null ? map : null;
    }

    public HashMap<String, Serializable> getMapOrNull(String key) {
        Serializable data = get(key);
        HashMap<String, Serializable> map = null;
        if (data != null && data instanceof HashMap) {
            map = (HashMap<String, Serializable>) data;
        }
        return map;
    }

    public void putMap(String key, HashMap<String, Serializable> map) {
        // 24 * 7 * 3600 = 604800, which is a week when counted in seconds.
        put(key, map, 24 * 7 * 3600);
    }

    public static class StateLoader implements Function<String, HashMap<String, Serializable>> {
        @Override
        public HashMap<String, Serializable> apply(String key) throws Exception {
            // RxJava 2 does not allow null items, so a key with no map turns into an error rather
            // than an item.
            return StateStorage.getInstance().getMapOrNull(key);
        }
    }

    public static class RestoreSubscriber extends WeakRefObserver<Stateful, HashMap<String, Serializable>> {
        public Bundle bundle;

        public RestoreSubscriber(Stateful ref, Bundle bundle) {
            super(ref, true);
            this.bundle = bundle;
        }

        @Override
        public void clearRef() {
            bundle = null;
            super.clearRef();
        }

        @Override
        public void onRefError(@io.reactivex.annotations.NonNull Stateful ref, Throwable e) {
            // A ref that is neither an Activity nor a Fragment gets no callback at all.
            if (
                    (ref instanceof Activity && !((Activity) ref).isFinishing()) ||
                            (ref instanceof Fragment && !((Fragment) ref).isDetached())
            ) {
                ref.onRestoreFailed();
            }
        }

        @Override
        public void onRefNext(@io.reactivex.annotations.NonNull Stateful ref, HashMap<String, Serializable> data) {
            if (
                    (ref instanceof Activity && !((Activity) ref).isFinishing()) ||
                            (ref instanceof Fragment && !((Fragment) ref).isDetached())
            ) {
                boolean restored = false;
                try {
                    // A false return and a thrown exception both count as failure below.
                    restored = ref.applyState(bundle, data);
                } catch (Exception e) {
                }

                if (!restored) {
                    ref.onRestoreFailed();
                }
            }
        }
    }
}
