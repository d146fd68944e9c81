/*
 * Defines the upload contract: a blocking and a callback-based way to POST a file with headers and
 * form fields, plus a mime type helper. UploadTask links the two listener styles. It receives the
 * raw UploadResponse, lets a subclass turn it into an UploadResult, and passes that result or an
 * error to an UploadCallback exactly once.
 */
package app.upload2;

import android.media.MediaMetadataRetriever;

import androidx.annotation.NonNull;

import java.util.Map;

import app.upload.model.UploadResponse;
import app.upload.model.UploadResult;
import app.upload.uploader.Uploader.UploadCallback;

public abstract class Uploader {

    public static String getMimeType(String path) {
        // Returned when the path is null or the retriever throws a runtime exception for the file.
        String mime = "file/*";
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (path != null) {
                retriever.setDataSource(path);
                // extractMetadata may return null, and that null replaces the default and is
                // returned as the mime type.
                mime = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            }
        } catch (RuntimeException ex) {
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        return mime;
    }

    /**
     * 同步执行上传，请不要在UI线程中使用本方法
     * @param url 上传的url地址
     * @param filePath 文件在本地路径
     * @param fileName 容器文件名称
     * @return  上传结果对象
     * @throws Exception 异常情况抛出
     */
    public abstract UploadResponse uploadSync(String url, String filePath, String fileName, String mimeType, Map<String, String> headers, Map<String, String> params) throws Exception;

    /**
     * 异步发送上传，本方法可在任意线程调用
     * @param url 上传的url地址
     * @param filePath 文件在本地路径
     * @param fileName 容器文件名称
     * @param listener 回调监听对象
     */
    public abstract void uploadAsync(String url, String filePath, String fileName, String mimeType, Map<String, String> headers, Map<String, String> params, UploadListener listener);

    public interface UploadListener {
        /**
         * 回调成功获取结果
         * @param response  http返回结果对象
         */
        void onSuccess(UploadResponse response);

        /**
         * 执行时发生异常
         * @param e 异常
         */
        void onFailure(Exception e);
    }

    /**
     * A subclass implements only process. The task object then works as the UploadListener given
     * to uploadAsync, carrying the request details into the UploadResult.
     */
    public static abstract class UploadTask implements UploadListener {
        public String url = null;
        public String filePath = null;
        public String fileName = null;
        public Map headers = null;
        public UploadCallback listener = null;

        public UploadTask(String url, String filePath, String fileName, Map headers, UploadCallback listener) {
            this.url = url;
            this.filePath = filePath;
            this.fileName = fileName;
            this.headers = headers;
            this.listener = listener;
        }

        @Override
        public void onSuccess(UploadResponse response) {
            if(this.listener == null){
                return;
            }
            try {
                // process receives a new UploadResult built from this task's url, path, name and
                // headers. It returns the finished model, or null when the response is not a
                // success.
                UploadResult model = process(response, new UploadResult(url, filePath, fileName, headers));
                if(model == null){
                    // A null model becomes an error that includes the raw response body.
                    this.listener.onError(new Exception("上传失败："+response.getBody()));
                }else{
                    this.listener.onSuccess(model);
                }
            } catch (Exception e) {
                this.listener.onError(e);
            }
            // Clearing the callback makes any later onSuccess or onFailure call return early, so
            // the callback fires only once.
            this.listener = null;
        }

        @Override
        public void onFailure(Exception e) {
            if(this.listener == null){
                return;
            }
            this.listener.onError(e);
            this.listener = null;
        }

        /**
         * 获取结果对象
         * @param response httpclient返回结果
         * @return  返回结果
         * @throws Exception 请求异常
         */
        public abstract UploadResult process(@NonNull UploadResponse response, @NonNull UploadResult result) throws Exception;
    }


}
