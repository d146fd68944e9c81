/*
 * Implements Uploader with OkHttp by sending one file as a multipart form POST. buildRequest puts
 * the form fields first, then the file under the part name "file", then adds headers. uploadSync
 * blocks and returns the status code and body text. uploadAsync queues the call and lets
 * ResponseCallback report back to the listener once.
 */
package app.upload.okhttp;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import app.upload.model.UploadResponse;
import app.upload2.Uploader;

public class OkHttpUploader extends Uploader {

    private OkHttpClient client = null;

    public OkHttpUploader() {
        this(null);
    }

    public OkHttpUploader(OkHttpClient client) {
        this.client = client == null ? new OkHttpClient() : client;
    }

    private Request buildRequest(String url, String filePath, String fileName, String mime, Map<String, String> headers, Map<String, String> params) {
        // Without an explicit name, the part uses the last segment of the path; "/sdcard/a/b.jpg"
        // becomes "b.jpg".
        if (TextUtils.isEmpty(fileName)) {
            fileName = new File(filePath).getName();
        }
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);

        if (params != null && params.size() > 0) {
            Set<Map.Entry<String, String>> entries = params.entrySet();
            for (Map.Entry<String, String> item : entries) {
                // Fields with an empty key are skipped, so they never become parts.
                if (TextUtils.isEmpty(item.getKey())) {
                    continue;
                }
                builder.addFormDataPart(item.getKey(), item.getValue());
            }
        }

        File file = new File(filePath);
        // An empty mime type gives the file part no content type.
        RequestBody body = RequestBody.create(TextUtils.isEmpty(mime) ? null : MediaType.parse(mime), file);
        builder.addFormDataPart("file", fileName, body);

        Request.Builder request = new Request.Builder()
                .url(url)
                .post(builder.build());

        if (headers != null && headers.size() > 0) {
            Set<Map.Entry<String, String>> entries = headers.entrySet();
            for (Map.Entry<String, String> item : entries) {
                // A header is added only when both its name and value are non-empty.
                if (TextUtils.isEmpty(item.getKey()) || TextUtils.isEmpty(item.getValue())) {
                    continue;
                }
                request.addHeader(item.getKey(), item.getValue());
            }
        }

        return request.build();
    }

    @Override
    public void uploadAsync(String url, String filePath, String fileName, String mimeType, Map<String, String> headers, Map<String, String> params, UploadListener listener) {
        // Missing arguments are reported through the listener rather than thrown, and nothing is
        // sent.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(filePath)) {
            if (listener != null) {
                listener.onFailure(new Exception("参数不完整!"));
            }
            return;
        }
        Request request = buildRequest(url, filePath, fileName, mimeType, headers, params);
        // enqueue returns at once, and ResponseCallback later receives the result on an OkHttp
        // thread.
        client.newCall(request)
                .enqueue(new ResponseCallback(listener));
    }

    @Override
    public UploadResponse uploadSync(String url, String filePath, String fileName, String mimeType, Map<String, String> headers, Map<String, String> params) throws Exception {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(filePath)) {
            throw new Exception("参数不完整!");
        }
        Request request = buildRequest(url, filePath, fileName, mimeType, headers, params);
        Response response = client.newCall(request)
                .execute();

        // Any HTTP status, including an error code, is returned as a response; only network or I/O
        // failures throw.
        return new UploadResponse(response.code(), response.body().string());
    }


    public static class ResponseCallback implements Callback {

        public UploadListener listener = null;

        public ResponseCallback(UploadListener listener) {
            this.listener = listener;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            if (this.listener != null) {
                this.listener.onFailure(e);
            }
            // Clearing the listener after the first callback means it hears at most one result
            // from this callback object.
            this.listener = null;
        }

        @Override
        public void onResponse(Call call, Response response) {
            try {
                if (this.listener != null) {
                    this.listener.onSuccess(new UploadResponse(response.code(), response.body().string()));
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (this.listener != null) {
                    this.listener.onFailure(e);
                }
            } finally {
                // The body is closed in finally, whether reading it as a string succeeded or
                // threw.
                response.body().close();
            }
            this.listener = null;

        }

    }
}
