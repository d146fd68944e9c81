/*
 * Reads and writes config objects and arbitrary serializable values through a shared store that
 * keeps values in memory and on disk. getConfigOrDefault looks up "config_<namespace>_<key>" in
 * the store, then falls back to a bundled JSON asset. checkVersions runs ConfigSyncer on the
 * RxJava io scheduler. ConfigSyncer sends the local version of each requested class to the server,
 * downloads each config the server lists, and stores it under the same key that getConfigOrDefault
 * reads. The async helpers hand work to the single TaskExecutor thread.
 */
package app.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.cache.impl.DiskCache;
import app.cache.impl.MemoryCache;
import app.core.AppContext;
import app.data.ValueCallback2;
import app.data.api.ApiService;
import app.device.util.StorageDirs;
import app.file.DeviceUtils;
import app.image3.ImageUtils;
import app.log.Logger;
import app.net.observer.DisposableObserver;
import app.network.RetrofitManager;

import cn.quavatro.core.bean.ResultModel;

import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import retrofit2.Response;

public class ConfigManager {

    // Compares local config versions with the server and downloads the changed configs
    public static class ConfigSyncer implements Function<Class[], Integer> {

        /**
         * SharedPreferences file holding one "<key>_ver" string per config key. A key with no
         * entry is reported to the server as version "0".
         */
        private final static String PREFS_NAME = "config_param";
        private final String namespace;

        public ConfigSyncer(String namespace) {
            // Null or empty becomes "common", the same default getConfigOrDefault uses, so synced
            // values are stored under the key that reads look up.
            this.namespace = TextUtils.isEmpty(namespace) ? "common" : namespace;
        }

        @Override
        public Integer apply(Class[] clazz) {
            // The return value is the number of configs parsed and stored in this run. It is 0 for
            // empty input or when the version check fails.
            int count = 0;
            if (clazz == null || clazz.length < 1) return count;
            final SharedPreferences prefs = AppContext.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            final Gson gson = new Gson();
            final Map<String, String> versions = new HashMap<>();
            final Map<String, Class<?>> map = new HashMap<>();
            for (Class<?> item : clazz) {
                if (item == null) continue;
                final String key = ConfigManager.getInstance().simpleNameKey(item);
                versions.put(key, prefs.getString(key + "_ver", "0"));
                map.put(key, item);
            }
            final ApiService apiService = RetrofitManager.createService(ApiService.class);
            Response<ResultModel<String>> call = null;
            ResultModel<Map<String, String>> versionResult = null;
            try {
                // All requested keys go in one JSON object of key to local version, and the reply
                // maps keys to the versions to fetch. Any exception or unsuccessful response
                // leaves versionResult null, so nothing is fetched.
                final Response<ResultModel<Map<String, String>>> response = apiService
                        .checkConfigVersion(namespace, gson.toJson(versions)).execute();
                if (response != null && response.isSuccessful()) {
                    versionResult = response.body();
                }
            } catch (Exception exp) {
                Logger.error("检测配置版本请求出错!", exp);
            }
            if (versionResult != null && versionResult.getCode() == 0
                    && versionResult.getData() != null
                    && versionResult.getData().size() > 0) {
                final Iterator<Map.Entry<String, String>> iterator = versionResult.getData()
                        .entrySet().iterator();
                final SharedPreferences.Editor preparer = prefs.edit();
                while (iterator.hasNext()) {
                    final Map.Entry<String, String> entry = iterator.next();
                    final String key = entry.getKey();
                    final Class<?> item = map.get(key);
                    // Keys that are empty, or that were not among the requested classes, are
                    // skipped because there is no class to parse them into.
                    if (TextUtils.isEmpty(key) || item == null) continue;
                    call = null;
                    try {
                        call = apiService.getConfig(namespace, key, entry.getValue()).execute();
                    } catch (Exception exp) {
                        Logger.error("获取配置请求出错!", key, entry.getValue(), exp);
                    }
                    if (call == null || !call.isSuccessful()) continue;
                    final ResultModel<String> result = call.body();
                    if (result == null || result.getCode() != 0
                            || TextUtils.isEmpty(result.getData())) continue;
                    Serializable obj = null;
                    try {
                        // If Gson fails, or the parsed class is not Serializable and the cast
                        // throws, the error is logged and obj stays null, so this key is skipped.
                        obj = (Serializable) gson.fromJson(result.getData(), item);
                    } catch (Exception exp) {
                        Logger.error("配置数据解析失败", key, item.getSimpleName(), exp);
                    }
                    // The new version is recorded only after the store accepts the value, so a
                    // failed fetch, parse or store keeps the old version and the next sync asks
                    // again. Only the first three successful stores pass true as the last
                    // argument.
                    if (obj != null && ConfigManager.getInstance()
                            .store.putToDiskAndMemory("config_" + namespace + "_" + key, obj, 0, count < 3)) {
                        preparer.putString(key + "_ver", entry.getValue());
                        count++;
                    }
                }
                // All version updates are written in one synchronous commit, and only when at
                // least one config was stored.
                if (count > 0) preparer.commit();
            }
            return count;
        }
    }

    private final MemoryCache store;
    private static ConfigManager instance = null;

    private ConfigManager() {
        // The store is a cache.impl MemoryCache built with 5 and a DiskCache rooted in the
        // external files directory returned by StorageDirs.
        store = new MemoryCache(5, new DiskCache(CacheStore
                .getByClass(StorageDirs.class)
                .getExternalFilesDir(AppContext.getContext())));
    }

    /**
     * After this call, the next getInstance builds a fresh manager with a new store.
     */
    public static void clearInstance() {
        if (instance != null) {
            instance.store.clear();
            instance = null;
        }
    }

    public static ConfigManager getInstance() {
        if (null == instance) {
            instance = new ConfigManager();
        }
        return instance;
    }

    private String simpleNameKey(Class clazz) {
        // Lower-cases the simple name and then removes every "config" and "bean". For example,
        // AdConfigBean becomes "adconfigbean", then "adbean", then "ad".
        return clazz.getSimpleName().toLowerCase().replace("config", "").replace("bean", "");
    }

    private void deliverValue(ValueCallback2 callback, String key, Serializable defaultValue) {
        if (callback == null) return;
        callback.accept(store.getOrDefault(key, defaultValue));
    }

    private void saveInternal(String key, Serializable data, Serializable defaultValue, long expiredTime) {
        store.put(key, data == null ? defaultValue : data, expiredTime);
    }

    public <T extends Serializable> T getConfig(String namespace, Class<T> clazz) {
        return getConfigOrDefault(namespace, clazz, null);
    }

    public <T extends Serializable> T getConfigOrDefault(String namespace, Class<T> clazz, T defaultValue) {
        if (TextUtils.isEmpty(namespace)) {
            namespace = "common";
        }
        final String key = simpleNameKey(clazz);
        // The synced value in the store takes priority over the asset.
        Serializable object = getValueOrDefault("config_" + namespace + "_" + key, null);
        if (object == null) {
            // The asset lives at config/<namespace>/<key>.json. A value parsed from it is not
            // written back to the store, so every call without a synced value reads and parses the
            // asset again.
            final String data = DeviceUtils.readAsset("config/" + namespace + "/" + key + ".json");
            if (!TextUtils.isEmpty(data)) {
                object = new Gson().fromJson(data, clazz);
            }
        }
        // The cast is unchecked. A stored value of a different type only fails where the caller
        // uses it as T.
        return object != null ? (T) object : defaultValue;
    }

    public boolean hasKey(String key) {
        return store.contains(key);
    }

    public <T extends Serializable> T getValue(String key) {
        return (T) store.getOrDefault(key, null);
    }

    public <T extends Serializable> T getValueOrDefault(String key, T defaultValue) {
        return (T) store.getOrDefault(key, defaultValue);
    }

    public <T extends Serializable> void loadValueAsync(String key, T defaultValue, ValueCallback2<T> callback) {
        // The callback runs on the TaskExecutor worker thread, not on the main thread. The task is
        // dropped if that executor has been shut down.
        TaskExecutor.getInstance().runInBackground(() -> deliverValue(callback, key, defaultValue));
    }

    public void checkVersions(String namespace, Class... clazz) {
        // The sync runs on the io scheduler, and its stored-config count is passed to a
        // DisposableObserver. The caller gets no result back.
        Observable.just(clazz)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(new ConfigSyncer(namespace))
                .subscribe(new DisposableObserver());
    }

    public void put(String key, Serializable data) {
        putWithExpiry(key, data, 0);
    }

    public void putWithExpiry(String key, Serializable data, long expiredTime) {
        // If ImageUtils.deepCopy returns null, the original object is stored instead.
        final Serializable obj = ImageUtils.deepCopy(data);
        store.put(key, obj != null ? obj : data, expiredTime);
    }

    public void putAsync(String key, Serializable data) {
        putAsyncWithExpiry(key, data, 0);
    }

    public void putAsyncWithExpiry(String key, Serializable data, long expiredTime) {
        // The copy is made on the calling thread before the hand-off. If it is null, saveInternal
        // stores the original data in its place.
        final Serializable obj = ImageUtils.deepCopy(data);
        TaskExecutor.getInstance().runInBackground(() -> saveInternal(key, obj, data, expiredTime));
    }
}
