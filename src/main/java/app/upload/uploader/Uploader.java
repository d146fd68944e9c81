/*
 * Base for uploaders that post a file as a form to a storage endpoint described by a string
 * parameter map. upload and uploadAsync check that the file exists, build the form fields and the
 * extra fields, and pass both to the subclass's doUpload or doUploadAsync. Those send them through
 * the app.upload2.Uploader client. Subclasses supply validateParams, which the constructor calls,
 * and extend buildFormParams with their signing fields.
 */
package app.upload.uploader;

import android.text.TextUtils;

import app.file.DeviceUtils;
import app.upload.okhttp.OkHttpUploader;
import app.upload.model.UploadResult;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public abstract class Uploader {

    private Map<String, String> params;

    private app.upload2.Uploader client;

    /**
     * validateParams runs inside this constructor, before any subclass constructor body, and its
     * exception aborts construction. The map is kept as given.
     */
    public Uploader(app.upload2.Uploader client, Map<String, String> params) throws Exception {
        this.client = client;
        this.params = params;
        validateParams(params);
    }

    /**
     * Joins host and path with one slash between them, so host a with path /b gives a/b. A null
     * host becomes / and a null path an empty string. Only one leading slash is removed, so //b
     * keeps one.
     */
    public static String joinUrl(String host, String path) {
        if (host == null) {
            host = "/";
        }

        if (!host.endsWith("/")) {
            host += "/";
        }

        if (path == null) {
            path = "";
        }

        if (path.startsWith("/")) {
            path = path.replaceFirst("/", "");
        }

        return host + path;
    }

    public UploadResult upload(File file, String path, String name, String mimeType) throws Exception {
        if (file != null && file.exists()) {
            Map<String, String> formParams = buildFormParams(file, path, name, mimeType);
            Map<String, String> extraParams = buildExtraParams(file, path, name, mimeType);
            return doUpload(file, path, name, mimeType, formParams, extraParams);
        }
        throw new Exception("无效的上传文件!");
    }

    /**
     * Never throws for a bad file: the error goes to callback instead, and is dropped if callback
     * is null.
     */
    public void uploadAsync(File file, String path, String name, String mimeType, UploadCallback callback) {
        if (file != null && file.exists()) {
            Map<String, String> formParams = buildFormParams(file, path, name, mimeType);
            Map<String, String> extraParams = buildExtraParams(file, path, name, mimeType);
            doUploadAsync(file, path, name, mimeType, formParams, extraParams, callback);
        } else {
            if (callback != null) {
                callback.onError(new Exception("无效的上传文件!"));
            }
        }
    }

    public UploadResult uploadPath(String path, String upPath, String name, String mimeType) throws Exception {
        return upload(new File(path), upPath, name, mimeType);
    }

    public void uploadPathAsync(String path, String upPath, String name, String mimeType, UploadCallback callback) {
        uploadAsync(new File(path), upPath, name, mimeType, callback);
    }

    public String getParam(String key) {
        return getParamOrDefault(key, "");
    }

    /**
     * Returns def for an empty key, a null or empty map, or a key with no value.
     */
    public String getParamOrDefault(String key, String def) {
        String ret = def;
        if (!TextUtils.isEmpty(key) && params != null && params.size() >= 1) {
            ret = params.get(key);
            if (ret == null) {
                ret = def;
            }
        }
        return ret;
    }

    public Map<String, String> buildExtraParams(File file, String path, String name, String mimeType) {
        return null;
    }

    /**
     * Builds folder from the folder param and then path, each passed through trimChars and
     * followed by a slash; key is folder plus name. For example, trimmed values uploads and a/b/c
     * with name x.jpg give folder uploads/a/b/c/ and key uploads/a/b/c/x.jpg. An empty name leaves
     * key out, and subclasses then join host with a null key.
     */
    public Map<String, String> buildFormParams(File file, String path, String name, String mimeType) {
        Map<String, String> params = new HashMap<>();
        StringBuffer buffer = new StringBuffer();
        String folder = getParam("folder");
        folder = DeviceUtils.trimChars(folder, "/");
        if (!TextUtils.isEmpty(folder) && !"/".equals(folder)) {
            buffer.append(folder);
            buffer.append("/");
        }
        folder = DeviceUtils.trimChars(path, "/");
        if (!TextUtils.isEmpty(folder) && !"/".equals(folder)) {
            buffer.append(folder);
            buffer.append("/");
        }
        folder = buffer.toString();
        if (!TextUtils.isEmpty(folder)) {
            params.put("folder", folder);
        }
        if (!TextUtils.isEmpty(name)) {
            params.put("key", folder + name);
        }
        if (!TextUtils.isEmpty(mimeType)) {
            params.put("Content-Type", mimeType);
        }
        return params;
    }

    /**
     * Creates an OkHttpUploader when no client was given and keeps it for later calls.
     */
    public app.upload2.Uploader getClient() {
        if (client == null) {
            client = new OkHttpUploader();
        }
        return client;
    }

    /**
     * Missing scene or bucket params come through as empty strings, not null.
     */
    public Map<String, String> getDefaultParams() {
        Map<String, String> params = new HashMap<>();
        params.put("scene", getParam("scene"));
        params.put("bucket", getParam("bucket"));
        return params;
    }

    public abstract UploadResult doUpload(File file, String path, String name, String mimeType, Map<String, String> formParams, Map<String, String> extraParams) throws Exception;

    public abstract void doUploadAsync(File file, String path, String name, String mimeType, Map<String, String> formParams, Map<String, String> extraParams, UploadCallback callback);

    public abstract void validateParams(Map<String, String> params) throws Exception;

    public interface UploadCallback {
        void onError(Exception exception);

        void onSuccess(UploadResult result);
    }
}
