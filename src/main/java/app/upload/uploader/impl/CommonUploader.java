/*
 * Uploader for the common client type. It adds appkey, expiry, signature and bucket to the form,
 * posts it to the url param, and reads the returned JSON to confirm the upload and take the final
 * URL and name. The sync path parses the body in doUpload. The async path hands the same default
 * result to CommonCallback, whose process does the same parsing.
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

import org.json.JSONException;
import org.json.JSONObject;

public class CommonUploader extends Uploader {

    public CommonUploader(app.upload2.Uploader client, Map<String, String> params) throws Exception {
        super(client, params);
    }

    /**
     * Requires non-empty url, host, appkey, signature and expiry. Bucket is optional and is sent
     * as an empty string when missing.
     */
    @Override
    public void validateParams(Map<String, String> params) throws Exception {
        if (params == null || params.size() < 1 || TextUtils.isEmpty(params.get("url")) || TextUtils.isEmpty(params.get("host")) || TextUtils.isEmpty(params.get("appkey")) || TextUtils.isEmpty(params.get("signature")) || TextUtils.isEmpty(params.get("expiry"))) {
            throw new Exception("上传信息参数不完整!");
        }
    }

    @Override
    public Map<String, String> buildFormParams(File file, String path, String name, String mimeType) {
        Map<String, String> params = super.buildFormParams(file, path, name, mimeType);
        params.put("bucket", getParam("bucket"));
        params.put("appkey", getParam("appkey"));
        params.put("expiry", getParam("expiry"));
        params.put("signature", getParam("signature"));
        return params;
    }

    /**
     * Returns null for empty data, a null result, unparseable JSON, or a code other than 0, with a
     * missing code read as -1. On success, the data object's url and id overwrite the defaults:
     * {"code":0,"data":{"url":"u","id":"n"}} sets url u and name n. Missing fields give empty
     * strings from optString and leave the defaults, and a missing data object returns the
     * defaults unchanged.
     */
    public static UploadResult parseResponse(String data, UploadResult result) {
        if (data == null || data.isEmpty() || result == null) {
            return null;
        }
        JSONObject object = null;
        try {
            object = new JSONObject(data);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        if (object != null && object.optInt("code", -1) == 0) {
            JSONObject sub = object.optJSONObject("data");
            if (sub != null) {
                String tmp = sub.optString("url");
                if (tmp != null && !tmp.isEmpty()) {
                    result.setUrl(tmp);
                }
                tmp = sub.optString("id");
                if (tmp != null && !tmp.isEmpty()) {
                    result.setName(tmp);
                }
            }
            return result;
        }
        return null;
    }

    /**
     * The default result joins host with the form key and uses the key as name. It is returned
     * only if the body also reports code 0, so an HTTP 200 with another code still throws with the
     * body in the message.
     */
    @Override
    public UploadResult doUpload(File file, String path, String name, String mimeType, Map<String, String> formParams, Map<String, String> extraParams) throws Exception {
        UploadResponse response = getClient().uploadSync(getParam("url"), file.getAbsolutePath(), file.getName(), mimeType, extraParams, formParams);
        if (response.getCode() == 200) {
            UploadResult result = parseResponse(response.getBody(), new UploadResult(joinUrl(getParam("host"), formParams.get("key")), formParams.get("key"), file.getAbsolutePath(), getDefaultParams()));
            if (result == null) {
                throw new Exception("上传失败：" + response.getBody());
            }
            return result;
        } else {
            throw new Exception("上传失败：" + response.getBody());
        }
    }

    @Override
    public void doUploadAsync(File file, String path, String name, String mimeType, Map<String, String> formParams, Map<String, String> extraParams, UploadCallback callback) {
        getClient().uploadAsync(getParam("url"), file.getAbsolutePath(), file.getName(), mimeType, extraParams, formParams, new CommonCallback(joinUrl(getParam("host"), formParams.get("key")), formParams.get("key"), file.getAbsolutePath(), getDefaultParams(), callback));
    }

    public static class CommonCallback extends UploadTask {

        public CommonCallback(String url, String name, String path, Map params, UploadCallback callback) {
            super(url, name, path, params, callback);
        }

        /**
         * Applies doUpload's check on the async path: a non-200 status or a body that
         * parseResponse rejects gives null.
         */
        @Override
        public UploadResult process(@NonNull UploadResponse model, @NonNull UploadResult result) throws Exception {
            if (model.getCode() == 200) {
               return parseResponse(model.getBody(), result);
            }
            return null;
        }
    }
}
