/*
 * Post-processes successful responses whose X-Data-Pattern header names one of two schemes,
 * replacing a body that has no { with its decrypted text. Cipher keys are slices of hashes over a
 * string made of the pattern, a key derived once from a bundled asset, and sign/timestamp header
 * pairs. One scheme mixes the request's sign and t headers with the response's X-Data-Sign and
 * X-Data-T; the other uses only the response pair.
 */
package app.net.sign;

import app.core.AppContext;
import app.file.CipherUtil;
import app.file.HashUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Decrypts response bodies whose X-Data-Pattern header is eddata or quavatro; all others pass through
 * unchanged.
 */
public class ResponseDecryptInterceptor implements Interceptor {

    /**
     * Hash of a bundled asset, loaded on first use and then reused; it stays null if the asset
     * cannot be read, and loading is tried again on the next response.
     */
    private String cachedKey;

    private String decryptBody(String pattern, String body, Request request, Response response) {
        // 指令签名解密响应字符串
        if (this.cachedKey == null || this.cachedKey.isEmpty()) {
            try {
                this.cachedKey = HashUtil.hashStream(AppContext.getContext().getAssets().open("yw_1222.jpg"));
            } catch (IOException ioException) {
            }
        }
        // Without the asset hash, the body is returned as received, still encrypted.
        if (this.cachedKey != null) {
            String baseBody = pattern + "_" + this.cachedKey + "_";
            if ("eddata".equals(pattern)) {
                // Missing headers count as empty, so both halves always surround the underscore,
                // e.g. sign s1 and t 100 give s1_100.
                String requestSign = nullToEmpty(request.header("sign")) + "_" + nullToEmpty(request.header("t"));
                String responseSign = nullToEmpty(response.header("X-Data-Sign")) + "_" + nullToEmpty(response.header("X-Data-T"));
                // Each key is a 16-character slice of a hash: 8 to 24 for the request side and 10
                // to 26 for the response side.
                String requestSignKey = HashUtil.hash(baseBody + requestSign)
                        .substring(8, 24);
                String responseSignKey = HashUtil.hash(baseBody + responseSign)
                        .substring(10, 26);
                body = CipherUtil.decrypt(body, requestSignKey, responseSignKey);
            } else if ("quavatro".equals(pattern)) {
                String responseSign = nullToEmpty(response.header("X-Data-Sign")) + "_" + nullToEmpty(response.header("X-Data-T"));
                // quavatro hashes twice: the first hash yields one key and hashing it again yields
                // the other.
                responseSign = HashUtil.hash(baseBody + responseSign);
                // Both keys are 16-character slices: 14 to 30 of the first hash and 16 to 32 of
                // the second.
                String responseSignKey = responseSign.substring(14, 30);
                String cacheKey = HashUtil.hash(baseBody + responseSign)
                        .substring(16, 32);
                body = CipherUtil.decrypt(body, responseSignKey, cacheKey);
            }
        }
        return body;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        // Failed responses and other patterns pass through with their body unread.
        if (response.isSuccessful()) {
            String pattern = response.header("X-Data-Pattern", "");
            if ("eddata".equals(pattern) || "quavatro".equals(pattern)) {
                ResponseBody responseBody = response.body();
                if (responseBody == null) {
                    return response;
                }
                // string reads and closes the whole body, so the response must be rebuilt below
                // even when nothing is decrypted.
                String json = responseBody.string();
                // A body containing { is taken as plain JSON and left as is.
                if (json != null && !json.contains("{")) {
                    json = decryptBody(pattern, json, request, response);
                }
                // The new body keeps the original content type and is trimmed; a null read becomes
                // an empty body.
                responseBody = ResponseBody.create(responseBody.contentType(), json != null ? json.trim() : "");
                response = response.newBuilder().body(responseBody)
                        .build();
            }
        }
        return response;
    }

    private String nullToEmpty(String value) {
        return value == null ? "" : value;
    }
}
