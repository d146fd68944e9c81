/*
 * Uploader for the oss client type. It adds OSSAccessKeyId, policy and Signature to the base
 * folder, key and Content-Type fields, posts the form to the url param, and treats an HTTP 204 as
 * success without reading the body. The result URL is the host param joined with the form key, and
 * the name is the key.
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

public class OssUploader extends Uploader {

    public OssUploader(app.upload2.Uploader client, Map<String, String> params) throws Exception {
        super(client, params);
    }

    /**
     * Requires non-empty url, host, policy, OSSAccessKeyId and Signature; a missing bucket or
     * folder is allowed.
     */
    @Override
    public void validateParams(Map<String, String> params) throws Exception {
        if (params == null || params.size() < 1 || TextUtils.isEmpty(params.get("url")) || TextUtils.isEmpty(params.get("host")) || TextUtils.isEmpty(params.get("policy")) || TextUtils.isEmpty(params.get("OSSAccessKeyId")) || TextUtils.isEmpty(params.get("Signature"))) {
            throw new Exception("OSS参数不完整!");
        }
    }

    @Override
    public Map<String, String> buildFormParams(File file, String path, String name, String mimeType) {
        Map<String, String> params = super.buildFormParams(file, path, name, mimeType);
        params.put("OSSAccessKeyId", getParam("OSSAccessKeyId"));
        params.put("policy", getParam("policy"));
        params.put("Signature", getParam("Signature"));
        return params;
    }

    /**
     * Any status other than 204 throws with the response body in the message.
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
     * The async completion goes through CosUploader.CosCallback, whose 204 check matches this
     * class's sync check. Null is passed for the extra fields, the same value the base
     * buildExtraParams returns.
     */
    @Override
    public void doUploadAsync(File file, String path, String name, String mimeType, Map<String, String> formParams, Map<String, String> extraParams, UploadCallback callback) {
        getClient().uploadAsync(getParam("url"), file.getAbsolutePath(), file.getName(), mimeType, null, formParams, new CosUploader.CosCallback(joinUrl(getParam("host"), formParams.get("key")), formParams.get("key"), file.getAbsolutePath(), getDefaultParams(), callback));
    }

    /**
     * Completion handler with the same rule as CosCallback: the prepared result on 204, otherwise
     * null.
     */
    public static class OssCallback extends UploadTask {

        public OssCallback(String url, String name, String path, Map params, UploadCallback callback) {
            super(url, name, path, params, callback);
        }

        @Override
        public UploadResult process(@NonNull UploadResponse response, @NonNull UploadResult result) throws Exception {
            if (response.getCode() == 204) {
                return result;
            }
            return null;
        }
    }
}
