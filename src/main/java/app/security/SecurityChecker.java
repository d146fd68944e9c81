/*
 * Screens user-supplied images and texts before they go to an API. It loads per-URL parameters
 * from a signed server request, caching them for a while, and picks a content-check platform from
 * their "client" value. It then runs every queued image and text through that platform. The class
 * is an RxJava Function, so apply runs inside map on the IO scheduler, and checkAsync delivers the
 * verdict on the main thread through a single-use observer. Queued URIs and texts stay on the
 * instance across calls.
 */
package app.security;

import android.net.Uri;
import android.text.TextUtils;

import cn.quavatro.core.BaseApplication;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.core.AppContext;
import app.cache.CacheStore;
import app.device.util.DeviceId;
import app.file.HashUtil;
import app.network.RetrofitManager;
import app.data.ValueCallback2;
import app.security.platform.SecurityPlatform;
import app.security.platform.qq.QqSecurityPlatform;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

public class SecurityChecker implements Function<String, Boolean> {

    private final List<String> texts;
    private final List<Uri> uris;

    private SecurityChecker(){
        this.texts = new ArrayList<>();
        this.uris = new ArrayList<>();
    }
    public static SecurityChecker create(){
        return new SecurityChecker();
    }

    @SuppressWarnings("all")
    private HashMap<String,String> fetchSecurityParams(String url){
        HashMap<String,String> params = null;
        try {
            params = (HashMap<String, String>)BaseApplication.getInstance().getPageCache().get("security_param_"+url);
        }catch (Exception e){

        }
        if(!TextUtils.isEmpty(url) && (params == null || !params.containsKey("client"))){
            long time = System.currentTimeMillis();
            String uuid = CacheStore.getByClass(DeviceId.class).getDeviceId(AppContext.getContext())+"";
            Request.Builder builder = new Request.Builder()
                    .url(url);

            builder.addHeader("_t",time+"");
            builder.addHeader("_uuid",uuid);
            // The signature nests two hashes over the device id and the same millisecond timestamp
            // sent in "_t".
            builder.addHeader("_sign",HashUtil.hash("common "+HashUtil.hash(uuid+":"+ time)));

            try {
                Response response = RetrofitManager.getInstance().getClient().newCall(builder.build()).execute();
                if(response != null && response.isSuccessful()){
                    Gson gson = new Gson();
                    params = gson.fromJson(response.body().string(),new TypeToken<HashMap<String,String>>(){}.getType());
                }else if(response != null){
                    response.close();
                }
            }catch (Exception e){

            }
            if(params != null && params.containsKey("expires_in")){
                try {
                    // Example: expires_in "600" is cached for 540, while "300" or lower is not
                    // cached at all. A non-numeric value is skipped, but the params are still
                    // returned.
                    int cacheTime = Integer.parseInt(params.get("expires_in"));
                    // cache only long-lived params, expiring a minute early
                    if(cacheTime > 300){
                        BaseApplication.getInstance().getPageCache().put("security_param_"+url,params,cacheTime-60);
                    }
                }catch (Exception e){

                }
            }
        }
        return params;
    }

    /**
     * Appends to the shared list, so repeated calls accumulate and chain. Null elements inside the
     * array are kept.
     */
    public SecurityChecker addUris(Uri... uris){
        if(uris != null && uris.length>0){
            for (Uri uri : uris){
                this.uris.add(uri);
            }
        }
        return this;
    }

    public SecurityChecker addTexts(String... texts){
        if(texts != null && texts.length>0){
            for (String text : texts){
                this.texts.add(text);
            }
        }
        return this;
    }

    @Override
    public Boolean apply(@NonNull String api) throws Exception {
        // An empty api, from toObservable's null mapping, skips the network, so only cached params
        // under the bare prefix can apply.
        HashMap<String,String> params = fetchSecurityParams(api);
        if( params != null && params.containsKey("client")){
            SecurityPlatform platform = null;
            try {
                // Only the "qq" client builds a platform. Any other client, or a constructor that
                // throws on validation, leaves platform null, and the content passes.
                if("qq".equals(params.get("client"))){
                    platform = new QqSecurityPlatform(params);
                }
            }catch (Exception e){
                platform = null;
            }
            if (platform != null){
                // Images are checked before texts, and the first rejection returns false without
                // checking the rest.
                for (Uri uri : uris){
                    if(!platform.checkImage(uri)){
                        return false;
                    }
                }
                for (String text : texts){
                    if(!platform.checkText(text)){
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public Observable<Boolean> toObservable(@NonNull String api){
        // subscribeOn moves the blocking network calls in apply off the calling thread.
        return Observable.just(api == null ? "" : api).subscribeOn(io.reactivex.schedulers.Schedulers.io()).map(this);
    }

    /**
     * observeOn delivers the verdict to the callback on the Android main thread.
     */
    public void checkAsync(@NonNull String api, ValueCallback2<Boolean> callback){
        toObservable(api)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver(callback));
    }


    /**
     * Forwards at most one value to the callback, clearing it after the first delivery or error.
     */
    public static class ResultObserver implements Observer<Boolean>{

        private ValueCallback2<Boolean> callback;

        public ResultObserver(ValueCallback2<Boolean> callback){
            this.callback = callback;
        }

        @Override
        public void onNext(@NonNull Boolean data) {
            if(callback != null){
                callback.accept(data);
                callback = null;
            }
        }

        @Override
        public void onSubscribe(@NonNull Disposable d) {

        }

        @Override
        public void onError(@NonNull Throwable e) {
            if(callback != null){
                // A pipeline error is reported as true, the same verdict as passing content.
                callback.accept(true);
                callback = null;
            }
        }

        @Override
        public void onComplete() {
            callback = null;
        }

    }

}
