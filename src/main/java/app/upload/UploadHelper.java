/*
 * Turns a scene name into a configured Uploader and runs a file upload that reuses earlier results
 * by content hash. uploadFile hashes the file on an io thread. When that hash was uploaded before,
 * it returns the URL stored in CacheDatabase; otherwise it asks getUploader for a client and
 * stores the new URL under the hash. getUploaderFrom loads the scene's UploadConfig, first from
 * ConfigManager and then from the server, and builds the client from the config's client type
 * unless a supplied UploaderProvider yields one first.
 */
package app.upload;

import android.text.TextUtils;

import app.cache.ConfigManager;
import app.data.ValueCallback2;
import app.data.api.ApiService;
import app.net.observer.DisposableObserver;
import app.file.HashUtil;
import app.log.Logger;
import app.network.RetrofitManager;
import app.upload.okhttp.OkHttpUploader;
import app.upload.model.UploadResult;
import app.upload.uploader.Uploader;
import app.upload.uploader.impl.CommonUploader;
import app.upload.uploader.impl.CosUploader;
import app.upload.uploader.impl.OssUploader;

import cn.quavatro.core.bean.ResultModel;
import cn.quavatro.core.bean.core.UploadConfig;

import data.cache.CacheDatabase;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;


import java.io.File;
import java.io.IOException;
import java.io.Serializable;

import retrofit2.Response;

public class UploadHelper {

    public static Uploader getUploader(String scene) {
        return getUploaderFrom(scene, null);
    }

    /**
     * Returns null when no valid config can be loaded. A provider that throws or returns null
     * falls back to the built-in client types. A construction error there, such as failed
     * parameter validation, is swallowed, so callers get null rather than an exception.
     */
    public static Uploader getUploaderFrom(String scene, UploaderProvider provider) {
        UploadHelper uploadHelper = new UploadHelper();
        UploadConfig config = uploadHelper.loadConfig(scene);
        if (config == null) {
            return null;
        }
        Uploader client = null;
        if (provider != null) {
            try {
                client = provider.provide(config);
            } catch (Exception exception) {
                exception.printStackTrace();
                client = null;
            }
        }
        if (client == null) {
            try {
                client = uploadHelper.createUploader(config);
            } catch (Exception exception) {
                exception.printStackTrace();
                client = null;
            }
        }
        return client;
    }

    /**
     * Picks the implementation by config.getClient(), and an unknown or null client type yields
     * null. The cos, oss and common types each get a new OkHttpUploader around the shared Retrofit
     * OkHttp client. Their constructors throw if the config params are incomplete.
     */
    private Uploader createUploader(UploadConfig config) throws Exception {
        Uploader client = null;
        if ("cos".equals(config.getClient())) {
            client = new CosUploader(new OkHttpUploader(RetrofitManager.getInstance().getClient()), config.getParams());
        } else if ("oss".equals(config.getClient())) {
            client = new OssUploader(new OkHttpUploader(RetrofitManager.getInstance().getClient()), config.getParams());
        } else if ("qiniu".equals(config.getClient())) {
            // qiniu has no uploader here, null is returned
        } else if ("common".equals(config.getClient())) {
            client = new CommonUploader(new OkHttpUploader(RetrofitManager.getInstance().getClient()), config.getParams());
        }
        return client;
    }

    /**
     * Uses the scene's ConfigManager entry while it is present and valid; otherwise it fetches the
     * config from the server with a blocking execute(). That blocks the calling thread, so this
     * must run off the main thread, as it does inside uploadFile. Any error reading the stored
     * entry, including a wrong stored type, falls through to the fetch.
     */
    private UploadConfig loadConfig(String scene) {
        UploadConfig config;
        try {
            config = (UploadConfig) ConfigManager.getInstance().getValue("upload_config_" + scene);
            if (config != null && config.isValid()) {
                return config;
            }
        } catch (Exception exception) {

        }
        try {
            ApiService service = RetrofitManager.createService(ApiService.class);
            Response<ResultModel<UploadConfig>> response = service.getUploadParams(scene).execute();
            // Only an HTTP 200 whose body has code 0 and a valid data object counts as success;
            // anything else returns null.
            if (response != null && response.code() == 200 && response.body().getCode() == 0 && response.body().getData() != null && response.body().getData().isValid()) {
                // The cache lifetime is the server expiry minus 600, but never below 60, in
                // whatever unit getExpiry and putWithExpiry share. For example, an expiry of 3600
                // is kept for 3000 and one of 300 for 60.
                ConfigManager.getInstance().putWithExpiry("upload_config_" + scene, response.body().getData(), Math.max(60, response.body().getData().getExpiry() - 60 * 10));
                return response.body().getData();
            }
        } catch (IOException exception) {
            Logger.error("Token获取失败:" + exception.getLocalizedMessage());
        }
        return null;
    }

    /**
     * Reports through callback the upload result, or null for a missing file, an empty hash or any
     * failure. The missing-file case calls back at once on the caller's thread. Otherwise both
     * subscribeOn and observeOn use the io scheduler, so the callback runs on a background thread
     * and must switch threads itself before touching views.
     */
    public static void uploadFile(File file, String scene, String mimeType, ValueCallback2<UploadResult> callback) {
        if (file == null || !file.exists()) {
            if (callback != null) {
                callback.accept(null);
            }
            return;
        }
        Observable.just(file).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).map(input -> HashUtil.fileHash(file)).subscribe(new DisposableObserver<String>() {

            @Override
            public void onNext(String md5) {
                if (TextUtils.isEmpty(md5)) {
                    Logger.error("Upload Exception", "md5获取失败");
                    if (callback != null) {
                        callback.accept(null);
                    }
                    return;
                }
                // A stored URL for this hash means identical content was uploaded before, so it is
                // returned without uploading, and the result then carries no params.
                String cacheUrl = CacheDatabase.getInstance().getUrl(md5);
                if (!TextUtils.isEmpty(cacheUrl)) {
                    if (callback != null) {
                        String name = null;
                        // For an https URL, the slash search starting at index 9 passes the
                        // scheme's slashes and lands on the slash after the host. If no slash
                        // follows, indexOf gives -1 and substring throws; the catch leaves name
                        // null, so the local file name is used.
                        try {
                            // path part of the cached url, after the host
                            name = cacheUrl.substring(cacheUrl.indexOf("/", 9));
                        } catch (Exception exception1) {

                        }
                        if (TextUtils.isEmpty(name)) {
                            name = file.getName();
                        }
                        callback.accept(new UploadResult(cacheUrl, name, file.getPath(), null));
                    }
                    return;
                }
                try {
                    // getUploader can return null. The NullPointerException this causes on upload
                    // is caught below like any upload error, giving the callback null.
                    Uploader client = UploadHelper.getUploader(scene);
                    String fileName = file.getName();
                    // ext keeps the dot, so photo.jpg gives .jpg, while a name with no dot or only
                    // a leading dot (index 0) gives no extension. With an md5 starting abc, the
                    // upload path is a/b/c and the remote name is the md5 plus ext.
                    int index = fileName.lastIndexOf(".");
                    String ext = "";
                    if (index > 0) {
                        ext = fileName.substring(index);
                    }
                    // folders are named after the first three characters of the md5
                    UploadResult result = client.upload(file, String.format("%s/%s/%s", md5.substring(0, 1), md5.substring(1, 2), md5.substring(2, 3)), md5 + ext, mimeType);
                    // Storing the URL under the hash lets the next upload of the same content hit
                    // the lookup above.
                    CacheDatabase.getInstance().putUrl(md5, result.getUrl());
                    if (callback != null) {
                        callback.accept(result);
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                    Logger.error("UploadResult Exception", exception.getLocalizedMessage());
                    if (callback != null) {
                        callback.accept(null);
                    }
                }
            }

            @Override
            public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                Logger.error("Upload Exception", e.getLocalizedMessage());
                if (callback != null) {
                    callback.accept(null);
                }
            }
        });
    }

    /**
     * Hook for callers of getUploaderFrom to build their own Uploader from the scene config;
     * returning null or throwing selects the built-in type instead.
     */
    public interface UploaderProvider {

        Uploader provide(UploadConfig config);
    }
}
