/*
 * Supplies JSON resources for the app, kept in a "jod" folder under the external files dir, and
 * works in one of two modes that JsonResourceFetcher picks from the name it gets. A single name
 * with a target type is read from its local file, whose name is the hash of the resource name; if
 * that fails it comes from the bundled asset "jod/<name>.json", and either way it is parsed with
 * Gson. A comma-separated list instead sends the stored versions to the server, downloads every
 * resource the server returns, and writes each one to its hashed file name. The new versions go
 * into the "jod_param" preferences. Both modes run on the single scheduler, so downloads and reads
 * never overlap.
 */
package app.resource;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.quavatro.core.bean.ResultModel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.core.AppContext;
import app.cache.CacheStore;
import app.device.util.StorageDirs;
import app.file.DeviceUtils;
import app.file.HashUtil;
import app.log.Logger;
import app.net.observer.DisposableObserver;
import app.network.RetrofitManager;
import app.network.api.PosterApi;

import io.reactivex.Observable;

import io.reactivex.functions.Function;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Response;

public class ResourceLoader <T>{

    /**
     * The emitted value depends on the path: a single name gives the parsed object, while a name
     * containing a comma gives the download count. In RxJava 2 a null returned from map becomes an
     * error, so a missing resource reaches the subscriber through onError.
     */
    public Observable load(String path, Type type){
        return Observable.just(path)
                .subscribeOn(io.reactivex.schedulers.Schedulers.single())
                .map(new JsonResourceFetcher(type))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Passes every name as one comma-separated string with a null type, so the fetcher always
     * takes the version-check branch; the result is discarded.
     */
    public void loadAll() {
        Observable.just("home,address,texts,stickers,sources,shades,fonts,filters")
                .subscribeOn(io.reactivex.schedulers.Schedulers.single())
                .map(new JsonResourceFetcher(null))
                .subscribe(new DisposableObserver<>());
    }

    public static class JsonResourceFetcher implements Function<String, Object> {

        private final Type type;

        public JsonResourceFetcher(Type type){
            this.type = type;
        }

        @Override
        public Object apply(@io.reactivex.annotations.NonNull String resName) throws Exception {
            // With no external files dir or an empty name, it returns null right away.
            final File rootPath = CacheStore.getByClass(StorageDirs.class).getExternalFilesDir(AppContext.getContext(),"jod");
            if(rootPath == null || TextUtils.isEmpty(resName)){
                return null;
            }

            // 单个资源且指定了类型时直接读取本地数据，否则检查版本
            if(!resName.contains(",") && type != null){
                String json = null;
                // The file name comes from toFileName, the same mapping the download branch uses
                // when it writes, so downloaded data is found here.
                File file = new File(rootPath,toFileName(resName));
                if(file.exists()){
                    json = readFile(file);
                    if(!TextUtils.isEmpty(json) && type != null){
                        try {
                            return new Gson().fromJson(json,type);
                        }catch (Exception e){
                            Logger.error("解析失败",resName,e.getLocalizedMessage());
                            // A local file that doesn't parse is deleted, so later loads go
                            // straight to the asset until a new download replaces it.
                            file.delete();
                            json = null;
                        }
                    }
                }
                // 本地jod文件不可用时从assets读取
                if(TextUtils.isEmpty(json)){
                    json = DeviceUtils.readAsset("jod/" + resName + ".json");
                }
                if(TextUtils.isEmpty(json)){
                    return null;
                }
                // The type is always non-null on this path, so the text is always parsed.
                return type != null ? new Gson().fromJson(json,type) : json;
            }

            final SharedPreferences preferences = AppContext.getContext().getSharedPreferences("jod_param",Context.MODE_PRIVATE);

            preferences.getLong("check_at",0);
            // Seconds since the epoch, stored as check_at only when at least one resource was
            // updated.
            long nowTime = System.currentTimeMillis()/1000;

            Gson gson = new Gson();
            new TypeToken<ResultModel<String>>() {}.getType();
            int effects = 0; // 假设没有任何更新
            SharedPreferences.Editor editor  = preferences.edit();
            // For example, "home,address" sends two entries. An empty element, as in "a,,b",
            // returns false before any request is made, while trailing commas are dropped by
            // split.
            String[] resArr = resName.split(",");
            HashMap<String,String> reqData = new HashMap<>();
            for(String redisName : resArr){
                if(TextUtils.isEmpty(redisName)){
                    return false;
                }
                // Each entry sends the last stored "<name>_ver" value, or "0" if there is none,
                // e.g. {"home":"0"} on first run.
                reqData.put(redisName,preferences.getString(redisName+"_ver","0"));
            }
            // A blocking call; this is allowed because the fetcher runs on a background scheduler.
            Response<ResultModel<Map<String, String>>> rawV = RetrofitManager.createService(PosterApi.class)
                    .checkResourceVersion(gson.toJson(reqData))
                    .execute();
            ResultModel<Map<String,String>> resultModel = null;
            if(rawV != null && rawV.isSuccessful()){
                resultModel = rawV.body();
            }
            // Only a result with code 0 and a non-empty map is processed; each entry maps a
            // resource id to the version to download.
            if(resultModel != null && resultModel.getCode() == 0 && resultModel.getData() != null && resultModel.getData().size()>0){
                Iterator<Map.Entry<String, String>> entries = resultModel.getData().entrySet().iterator();
                Map.Entry<String,String> item;
                OkHttpClient resClient = new OkHttpClient();
                String redisID,redisVer,url;
                while (entries.hasNext()) {
                    item = entries.next();
                    if(TextUtils.isEmpty(item.getKey())){
                        // 容错处理异常数据
                        continue;
                    }
                    url = "https://resources.example/api/rest/app/resource_data/"+item.getKey()+"?v="+item.getValue();
                    redisID = item.getKey();
                    redisVer = item.getValue();
                    okhttp3.Response response = resClient.newCall(new Request.Builder()
                            .url(url)
                            .build()).execute();

                    // The version is recorded only after both the download and the write succeed,
                    // so a failed item is requested again next time with its old version.
                    if(response != null && response.isSuccessful() && writeFile(new File(rootPath,toFileName(redisID)),response.body().string())){
                        effects++;
                        editor.putString(redisID +"_ver",redisVer);
                    }
                    // Closing each response releases its connection before the next download.
                    if(response != null){
                        response.close();
                    }
                }
            }

            // The editor is committed only here, so versions recorded by the loop are saved only
            // when effects is greater than zero, which is always true once anything is recorded.
            if(effects >0 ){
                editor.putLong("check_at",nowTime).commit();
            }
            return effects;
        }

        private String toFileName(String name){
            return HashUtil.hash(name);
        }

        /**
         * Overwrites the whole file. On an IOException the partial file is deleted and false is
         * returned, so no version is recorded for it.
         */
        private boolean writeFile(File cacheFile,String contentString){
            FileWriter writer = null;
            try {
                if(!cacheFile.exists()){
                    cacheFile.createNewFile();
                }
                writer = new FileWriter(cacheFile);
                writer.write(contentString);
                writer.flush();
            } catch (IOException e) {
                e.printStackTrace();
                if(cacheFile.exists()){
                    cacheFile.delete();
                }
                return false;
            }finally {
                if(writer != null){
                    try{writer.close();}catch (Exception e){}
                }
            }
            return true;
        }

        /**
         * Each line is trimmed and the lines are joined with no newline, which suits JSON whose
         * strings don't span lines. On an error the file is deleted and whatever was read so far
         * is returned, possibly empty.
         */
        private String readFile(File file){
            StringBuilder stringBuilder = new StringBuilder();
            FileReader cacheFileReader = null;
            BufferedReader cacheReader = null;
            String line;
            try {
                cacheFileReader = new FileReader(file);
                cacheReader = new BufferedReader(cacheFileReader);
                while ((line=cacheReader.readLine())!=null)
                {
                    stringBuilder.append(line.trim());
                }
            }catch (Exception e){
                file.delete();
                Logger.error("JOD加载失败:"+e.getMessage());
            }finally {
                if(cacheReader != null){
                    try{cacheReader.close();}catch (Exception e){}
                }
                if(cacheFileReader != null){
                    try{cacheFileReader.close();}catch (Exception e){}
                }
            }
            return stringBuilder.toString();
        }
    }
}
