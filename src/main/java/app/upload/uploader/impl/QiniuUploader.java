/*
 * Uploader whose form adds a single token param to the base folder, key and Content-Type fields
 * and is posted to the url param. HTTP 200 means success on both paths, and the body is not
 * parsed. The result URL is the host param joined with the form key.
 */
package app.upload.uploader.impl;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.upload2.Uploader.UploadTask;
import app.upload.model.UploadResponse;
import app.upload.model.UploadResult;
import app.upload.uploader.Uploader;

import java.io.File;
import java.util.Map;

public class QiniuUploader extends Uploader {

    public QiniuUploader(app.upload2.Uploader client, Map<String, String> params) throws Exception {
        super(client, params);
    }

    /**
     * Requires non-empty url, host and token.
     */
    @Override
    public void validateParams(Map<String, String> params) throws Exception {
        if (params == null || params.size() < 1 || TextUtils.isEmpty(params.get("url")) || TextUtils.isEmpty(params.get("host")) || TextUtils.isEmpty(params.get("token"))) {
            throw new Exception("七牛云参数不完整!");
        }
    }

    @Override
    public Map<String, String> buildFormParams(File file, String path, String name, String mimeType) {
        Map<String, String> params = super.buildFormParams(file, path, name, mimeType);
        params.put("token", getParam("token"));
        return params;
    }

    /**
     * Any status but 200 throws with the body in the message. Unlike CommonUploader, a 200 is
     * accepted without checking its content.
     */
    @Override
    public UploadResult doUpload(File file, String path, String name, String mimeType, Map<String, String> formParams, Map<String, String> extraParams) throws Exception {
        UploadResponse response = getClient().uploadSync(getParam("url"), file.getAbsolutePath(), file.getName(), mimeType, extraParams, formParams);
        if (response.getCode() == 200) {
            return new UploadResult(joinUrl(getParam("host"), formParams.get("key")), formParams.get("key"), file.getAbsolutePath(), getDefaultParams());
        } else {
            throw new Exception("上传失败：" + response.getBody());
        }
    }

    /**
     * Unlike CosUploader, extraParams is forwarded as built, which is null unless buildExtraParams
     * is overridden.
     */
    @Override
    public void doUploadAsync(File file, String path, String name, String mimeType, Map<String, String> formParams, Map<String, String> extraParams, UploadCallback callback) {
        getClient().uploadAsync(getParam("url"), file.getAbsolutePath(), file.getName(), mimeType, extraParams, formParams, new QiniuCallback(joinUrl(getParam("host"), formParams.get("key")), formParams.get("key"), file.getAbsolutePath(), getDefaultParams(), callback));
    }

    /**
     * Turns the async response into the prepared result for status 200 and null otherwise.
     */
    public static class QiniuCallback extends UploadTask {

        public QiniuCallback(String url, String name, String path, Map params, UploadCallback callback) {
            super(url, name, path, params, callback);
        }

        @Override
        public UploadResult process(@NonNull UploadResponse model, @NonNull UploadResult result) throws Exception {
            if (model.getCode() == 200) {
                return result;
            }
            return null;
        }
    }
}
