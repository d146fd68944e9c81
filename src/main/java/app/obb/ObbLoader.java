/*
 * Keeps versioned JSON data files on external storage and turns them into objects. downloadObbs
 * sends the locally recorded versions for the given keys as JSON to checkObbVersion, downloads
 * each file the reply lists, and records the new versions in the obb_data_ver preferences. The
 * loaders read the stored file, fall back to a bundled asset, and parse the text with Gson. Both
 * paths share CachedFileFunction's key-to-file mapping and accept only keys containing an
 * underscore; the Rx entry points run on one shared single-thread scheduler, so queued work
 * executes one item at a time.
 */
package app.obb;

import android.content.Context;
import android.content.SharedPreferences;

import cn.quavatro.core.bean.ResultModel;

import com.google.gson.Gson;

import app.core.AppContext;
import app.cache.CacheStore;
import app.device.util.StorageDirs;
import app.file.HashUtil;
import app.file.DeviceUtils;
import app.data.api.ApiService;
import app.net.observer.DisposableObserver;
import app.log.Logger;
import app.network.RetrofitManager;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.functions.Function;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Response;

public class ObbLoader {

    public static <T> T loadJson(String key, Class<T> type) {
        return parseJson(key, type);
    }

    public static <T> T parseJson(String key, Type type) {
        T result = null;
        try {
            JsonFileParser<T> parser = new JsonFileParser<>(type);
            // Runs synchronously on the calling thread; any exception, including a parse failure,
            // is printed and null is returned.
            result = parser.apply(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void downloadObbs(String serverUrl, Observer observer, String... keys) {
        // just emits the whole array as one item, so a single ObbUpdater call handles every key
        // and the observer gets one count of files written.
        Observable.just(keys)
                .subscribeOn(io.reactivex.schedulers.Schedulers.single())
                .map(new ObbUpdater(serverUrl))
                .subscribe(null == observer ? new DisposableObserver() : observer);
    }

    public static void downloadObbsSilently(String serverUrl, String... keys) {
        downloadObbs(serverUrl, new DisposableObserver<>(), keys);
    }

    public static <T> Observable<T> fetchJson(String key, Class<T> type) {
        return fetchJsonType(key, type);
    }

    public static <T> Observable<T> fetchJsonType(String key, Type type) {
        // Parsing happens off the main thread and only delivery moves to it; under RxJava 2 a null
        // parser result, such as for a key without an underscore, reaches the observer as an
        // error.
        return Observable.just(key)
                .subscribeOn(io.reactivex.schedulers.Schedulers.single())
                .map(new JsonFileParser<T>(type))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * 本地文件解析方法
     * @param <T> 数据源类型
     * @param <R> 返回类型
     */
    public abstract static class CachedFileFunction<T, R> implements Function<T, R> {

        private File directory;

        /**
         * 获取存储路径
         */
        private File fileFor(String key) {
            if (null == directory) {
                directory = CacheStore.getByClass(StorageDirs.class).getExternalFilesDir(AppContext.getContext(), "eobb");
            }
            // Hashing the key gives a fixed file name per key, so the updater and the parser meet
            // on the same file.
            return new File(directory, HashUtil.hash(key));
        }

        /**
         * 读取本地文件
         * @return 数据存储的JSON字符串
         */
        public String readFile(String key) {
            File file = fileFor(key);
            if (!file.exists()) {
                return null;
            }
            FileReader f = null;
            BufferedReader reader = null;
            StringBuilder builder = new StringBuilder();
            try {
                f = new FileReader(file);
                reader = new BufferedReader(f);
                String line;
                while ((line = reader.readLine()) != null) {
                    // Each line is trimmed and joined with no separator, so line breaks and
                    // indentation vanish from the text.
                    builder.append(line.trim());
                }
            } catch (Exception e) {
                // A file that cannot be read is deleted, so the next read finds no file and falls
                // back to the asset.
                file.delete();
                Logger.error("JOD加载失败:" + e.getMessage());
            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (Exception ignored) { }

                try {
                    if (f != null) {
                        f.close();
                    }
                } catch (Exception ignored) { }
            }
            return builder.toString();
        }

        /**
         * 写文件
         * @param json json字符串
         */
        public boolean writeFile(String key, String json) {
            File file = fileFor(key);
            FileWriter writer = null;
            boolean success = false;
            try {
                if (!file.exists()) {
                    file.createNewFile();
                }
                // FileWriter truncates any previous content, so a new download fully replaces the
                // old file.
                writer = new FileWriter(file);
                writer.write(json);
                writer.flush();
                success = true;
            } catch (IOException e) {
                e.printStackTrace();
                if (file.exists()) {
                    // A partly written file is removed so readers do not parse it and fall back to
                    // the asset instead.
                    file.delete();
                }
            } finally {
                try {
                    if (writer != null) {
                        writer.close();
                    }
                } catch (Exception e) { }
            }
            return success;
        }
    }

    /**
     * OBB更新Job
     */
    public static class ObbUpdater extends CachedFileFunction<String[], Integer> {

        private final String baseUrl;

        /**
         * ObbUpdater
         * @param serverUrl 下载的基链接
         */
        public ObbUpdater(String serverUrl) {
            this.baseUrl = serverUrl;
        }

        @Override
        public Integer apply(@io.reactivex.annotations.NonNull String[] obbKeys) throws Exception {
            int count = 0;
            Context context = AppContext.getContext();
            SharedPreferences preferences = context.getSharedPreferences("obb_data_ver", Context.MODE_PRIVATE);
            Map<String, Long> versions = new HashMap<>();
            for (String key : obbKeys) {
                if (null != key && key.contains("_")) {
                    // A key never downloaded reports version 0; keys without an underscore are
                    // left out of the check.
                    versions.put(key, preferences.getLong(key, 0));
                }
            }
            Gson gson = new Gson();
            // The version check runs synchronously on the scheduler thread; network failures throw
            // and reach the observer as errors.
            Response<ResultModel<Map<String, Long>>> response = RetrofitManager.createService(ApiService.class)
                    .checkObbVersion(gson.toJson(versions))
                    .execute();
            ResultModel<Map<String, Long>> result = null;
            if (null != response && response.isSuccessful()) {
                result = response.body();
            }
            // Only a reply with code 0 and a non-empty map leads to downloads; anything else
            // returns 0.
            if (null != result && result.getCode() == 0 && null != result.getData() && result.getData().size() > 0) {
                Iterator<Map.Entry<String, Long>> iterator = result.getData().entrySet().iterator();
                OkHttpClient okHttpClient = RetrofitManager.getInstance().getClient();
                SharedPreferences.Editor cache_editor = preferences.edit();
                while (iterator.hasNext()) {
                    Map.Entry<String, Long> entry = iterator.next();
                    String key = entry.getKey();
                    if (null == key || !key.contains("_")) {
                        continue;
                    }
                    // For example key a_b at version 5 is fetched from baseUrl + a/obb_data/b?v=5,
                    // with only the first underscore replaced.
                    okhttp3.Response res = okHttpClient.newCall(new Request.Builder()
                            .url(baseUrl + key.replaceFirst("_", "/obb_data/")+"?v="+entry.getValue())
                            .build()).execute();
                    if (null != res && res.isSuccessful()) {
                        // Reading the body as a string consumes and closes it, which is why only
                        // unsuccessful responses are closed explicitly.
                        if (writeFile(key, res.body().string())) {
                            // 写入成功
                            cache_editor.putLong(key, entry.getValue());
                            // Versions are staged in the editor and counted only for files
                            // actually written.
                            count++;
                        }
                    } else if (null != res) {
                        res.close();
                    }
                }
                // The staged versions are committed synchronously, and only when at least one file
                // was written.
                if (count > 0) {
                    // 更新版本
                    cache_editor.commit();
                }
            }
            return count;
        }
    }

    /**
     * json解析方法，需指定json的类型
     * @param <T> json转换的类型
     */
    public static class JsonFileParser<T> extends CachedFileFunction<String, T> {

        private final Type type;

        public JsonFileParser(@io.reactivex.annotations.NonNull Type type) {
            this.type = type;
        }

        @Override
        public T apply(@io.reactivex.annotations.NonNull String key) throws Exception {
            if (null == key) {
                // 空
                return null;
            }
            if (!key.contains("_")) {
                return null;
            }
            String content = readFile(key);
            if (null == content || content.isEmpty()) {
                content = DeviceUtils.readAsset("obb/" + key + ".json");
            }
            // Gson maps the text to the requested type; a malformed document throws, which
            // fetchJson reports as an error and parseJson turns into null.
            return new Gson().fromJson(content, type);
        }
    }
}
