/*
 * Turns a draft id into its design data string. When caching is enabled, a non-empty value already
 * in the page cache is returned at once. Otherwise the poster API is queried under the design
 * storage type. A non-empty result is then cached for a day before it is returned.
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
 * 草稿数据加载
 */
public class DesignDataLoader implements Function<Long,String> {

    private final boolean useCache;

    public DesignDataLoader(boolean cache){
        this.useCache = cache;
    }

    @Override
    public String apply(@NonNull Long id) throws Exception {
        // Only null or negative ids are rejected; zero passes this check.
        if(id == null || id < 0){
            throw new Exception("Invalid ID");
        }
        String data = null;
        if(useCache){
            Serializable localCache = App.getInstance2().getPageCache().get("design_data_" + id);
            if(localCache != null && localCache instanceof String){
                data = ((String)localCache);
            }
            if(!TextUtils.isEmpty(data)){
                return data;
            }
        }
        PosterApi api = RetrofitManager.createService(PosterApi.class);
        // execute() runs the request synchronously and blocks the calling thread until the
        // response arrives.
        Response<ResultModel<String>> response = api.queryPoster("design_storage", id).execute();
        ResultModel<String> result = null;
        if(response != null && response.isSuccessful()){
            result = response.body();
        }
        if(result == null){
            throw new Exception("数据获取失败!");
        }
        if(result.getCode() != 0){
            // A null server message becomes the text "null" through the string concatenation.
            throw new Exception(result.getMsg() + "");
        }
        if(useCache && !TextUtils.isEmpty(result.getData())){
            // The expiry argument is 24 hours in seconds: 24 * 3,600,000 ms / 1,000 = 86,400.
            App.getInstance2().getPageCache().put("design_data_" + id, result.getData(), 24 * DateUtils.HOUR_IN_MILLIS / DateUtils.SECOND_IN_MILLIS);
        }
        return result.getData();
    }
}
