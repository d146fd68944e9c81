/*
 * Turns an element id into its element data string. For public elements, the page cache is checked
 * first, and a non-empty server result is cached for a day. For the personal library (storage
 * true), the cache is skipped for both reading and writing, and the server is always queried.
 */
package app.poster.convert;

import android.text.TextUtils;
import android.text.format.DateUtils;

import cn.quavatro.core.bean.ResultModel;

import com.fenlazo.App;

import app.network.RetrofitManager;
import app.network.api.PosterApi;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import java.io.Serializable;

import retrofit2.Response;

/**
 * 元素数据加载
 */
public class ElementDataLoader implements Function<Long,String> {

    // 加载个人元素库数据时跳过缓存查询
    private final boolean storage;

    public ElementDataLoader(boolean storage){
        this.storage = storage;
    }

    @Override
    public String apply(@NonNull Long id) throws Exception {
        // Only null or negative ids throw; zero passes.
        if(id == null || id < 0){
            throw new Exception("Invalid ID");
        }
        String data = null;
        if(!storage){
            Serializable localCache = App.getInstance2().getPageCache().get("element_data_" + id);
            if(localCache != null && localCache instanceof String){
                data = ((String)localCache);
            }
            if(!TextUtils.isEmpty(data)){
                return data;
            }
        }
        PosterApi api = RetrofitManager.createService(PosterApi.class);
        // The query type follows the flag: "element_storage" for the personal library, "element"
        // otherwise.
        Response<ResultModel<String>> response = api.queryPoster(storage ? "element_storage" : "element", id).execute();
        ResultModel<String> result = null;
        if(response != null && response.isSuccessful()){
            result = response.body();
        }
        if(result == null){
            throw new Exception("数据获取失败!");
        }
        if(result.getCode() != 0){
            // A non-zero code turns the server message into the exception text; a null message
            // becomes "null".
            throw new Exception(result.getMsg() + "");
        }
        if(!storage && !TextUtils.isEmpty(result.getData())){
            // Same one-day expiry: 24 * 3,600,000 / 1,000 = 86,400 seconds.
            App.getInstance2().getPageCache().put("element_data_" + id, result.getData(), 24 * DateUtils.HOUR_IN_MILLIS / DateUtils.SECOND_IN_MILLIS);
        }
        return result.getData();
    }
}
