/*
 * Content-check platform that posts texts and images to remote MsgSecCheck and ImgSecCheck
 * endpoints, using "token" and "appid" from the server parameters. A check fails only when a
 * successful response body contains the code 87014, so network errors and non-success responses
 * leave content passing. Images are first compressed into a temporary cache file, which is deleted
 * after upload.
 */
package app.security.platform.qq;

import android.net.Uri;
import android.text.TextUtils;

import app.log.Logger;
import app.network.RetrofitManager;
import app.security.platform.SecurityPlatform;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class QqSecurityPlatform extends SecurityPlatform {

    public QqSecurityPlatform(Map<String, String> params) throws Exception {
        super(params);
    }

    @Override
    public boolean checkText(String text) {
        // Empty or null text passes without a request.
        if(TextUtils.isEmpty(text)){
            return true;
        }
        boolean result = true;
        JSONObject body = new JSONObject();
        try {
            body.put("access_token",this.getParam("token"));
            body.put("appid",this.getParam("appid"));
            body.put("content",text);
        }catch (Exception e){

        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),String.valueOf(body));
        Request request = new Request.Builder()
                .url("https://api.q.qq.com/api/json/security/MsgSecCheck?access_token="+this.getParam("token"))
                .post(requestBody)
                .build();
        OkHttpClient client = RetrofitManager.getInstance().getClient();
        try {
            Response response = client.newCall(request).execute();
            if(response != null && response.isSuccessful()){
                String conetnt = response.body().string();
                Logger.warn("MsgSecCheck",conetnt);
                // Matching is a substring test on the raw body, not a parsed field.
                if(conetnt != null && conetnt.contains("87014")){
                    result = false;
                }
            }
            if(response != null){
                response.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean checkImage(Uri uri) {
        // Compresses to at most 600 by 1000 with a 1048576-byte (1 MiB) size limit. If there is no
        // URI or compression fails, the image passes unchecked.
        File file = downloadToCache(uri,600,1000,1048576);
        if(file == null){
            return true;
        }
        boolean result = true;
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        builder.addFormDataPart("access_token",this.getParam("token"));
        builder.addFormDataPart("appid",this.getParam("appid"));
        // A null media type sends the file part without a declared content type.
        RequestBody fileBody = RequestBody.create(null,file);
        builder.addFormDataPart("media",file.getName(),fileBody);
        Request request = new Request.Builder()
                .url("https://api.q.qq.com/api/json/security/ImgSecCheck?access_token="+this.getParam("token"))
                .post(builder.build())
                .build();
        OkHttpClient client = RetrofitManager.getInstance().getClient();
        try {
            Response response = client.newCall(request).execute();
            if(response != null && response.isSuccessful()){
                String content = response.body().string();
                Logger.warn("MsgSecCheck",content);
                if(content != null && content.contains("87014")){
                    result = false;
                }
            }
            if(response != null){
                response.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The temporary file from downloadToCache is owned here and removed whatever the verdict.
        if(file != null && file.exists()){
            file.delete();
        }
        return result;
    }

    @Override
    public void validateParams(Map<String, String> params) throws Exception {
        // Both token and appid must be present and non-empty. The thrown exception makes
        // SecurityChecker skip checking entirely.
        if(params == null || !params.containsKey("token") || TextUtils.isEmpty(params.get("token"))
            || !params.containsKey("appid") || TextUtils.isEmpty(params.get("appid"))){
            throw new Exception("缺少必要参数!");
        }
    }

}
