/*
 * Uploader for the cos client type, posting a form signed with policy and q- fields to the url
 * param. An HTTP 204 counts as success on both paths, and the response body is not read. The
 * returned URL is the host param joined with the form key, and the name is the key itself.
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

public class CosUploader extends Uploader {

    public CosUploader(app.upload2.Uploader client, Map<String, String> params) throws Exception {
        super(client, params);
    }

    /**
     * Requires non-empty url, host, policy, q-key-time, q-ak and q-signature. q-sign-algorithm may
     * be absent and then defaults to sha1 in the form.
     */
    @Override
    public void validateParams(Map<String, String> params) throws Exception {
        if (params == null || params.size() < 1 || TextUtils.isEmpty(params.get("url")) || TextUtils.isEmpty(params.get("host")) || TextUtils.isEmpty(params.get("policy")) || TextUtils.isEmpty(params.get("q-key-time")) || TextUtils.isEmpty(params.get("q-ak")) || TextUtils.isEmpty(params.get("q-signature"))) {
            throw new Exception("Cos参数不完整!");
        }
    }

    @Override
    public Map<String, String> buildFormParams(File file, String path, String name, String mimeType) {
        Map<String, String> params = super.buildFormParams(file, path, name, mimeType);
        params.put("q-sign-algorithm", getParamOrDefault("q-sign-algorithm", "sha1"));
        params.put("q-ak", getParam("q-ak"));
        params.put("q-key-time", getParam("q-key-time"));
        params.put("policy", getParam("policy"));
        params.put("q-signature", getParam("q-signature"));
        return params;
    }

    /**
     * Any status other than 204, including 200, throws with the body in the message.
     */
    @Override
    public UploadResult doUpload(File file, String path, String name, String mimeType, Map<String, String> formParams, Map<String, String> extraParams) throws Exception {
        UploadResponse response = getClient().uploadSync(getParam("url"), file.getAbsolutePath(), file.getName(), mimeType, extraParams, formParams);
        if (response.getCode() == 204) {
            return new UploadResult(joinUrl(getParam("host"), formParams.get("key")), formParams.get("key"), file.getAbsolutePath(), getDefaultParams());
        } else {
            throw new Exception("上传失败：" + response.getBody());
        }
    }

    /**
     * Null is passed for the extra fields. This class keeps the base buildExtraParams, which
     * returns null, so the sync path sends the same.
     */
    @Override
    public void doUploadAsync(File file, String path, String name, String mimeType, Map<String, String> formParams, Map<String, String> extraParams, UploadCallback callback) {
        getClient().uploadAsync(getParam("url"), file.getAbsolutePath(), file.getName(), mimeType, null, formParams, new CosCallback(joinUrl(getParam("host"), formParams.get("key")), formParams.get("key"), file.getAbsolutePath(), getDefaultParams(), callback));
    }

    /**
     * Completion handler that returns the prepared result for a 204 status and null for any other;
     * OssUploader's async path also uses it.
     */
    public static class CosCallback extends UploadTask {

        public CosCallback(String url, String name, String path, Map params, UploadCallback callback) {
            super(url, name, path, params, callback);
        }

        @Override
        public UploadResult process(@NonNull UploadResponse model, @NonNull UploadResult result) throws Exception {
            if (model.getCode() == 204) {
                return result;
            }
            return null;
        }
    }

}
