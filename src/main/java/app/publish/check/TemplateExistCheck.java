/*
 * Acts as a stream step for the template and element types. It looks up the saved md5 of the draft
 * with the given id and fails with the duplicate-publish message if that content is already known,
 * either locally or on the server. Any other type, or a draft with no saved md5, passes the id
 * through unchanged.
 */
package app.publish.check;

import cn.quavatro.core.bean.ResultModel;

import app.core.AppContext;
import app.network.RetrofitManager;
import app.network.api.PosterApi;
import app.poster.db.PosterDatabase;
import com.fenlazo.R;
import data.cache.CacheDatabase;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Response;

public class TemplateExistCheck implements Function<Long, Long> {

    private final String type;

    public TemplateExistCheck(String type){
        this.type = type;
    }

    private boolean checkExists(String md5){
        // Local keys have the form publish_<type>_<md5>, matching the entries the publishers write
        // after a successful post.
        if(CacheDatabase.getInstance().hasEntry("publish_" + type + "_" + md5)){
            return true;
        }
        boolean muid = false;
        Map<String,String> params = new HashMap<>();
        params.put("type", type);
        params.put("md5", md5);
        try {
            PosterApi api = RetrofitManager.createService(PosterApi.class);
            Response<ResultModel<Long>> response = api.postPosterCommand("exist", new JSONObject(params).toString()).execute();
            ResultModel<Long> result = null;
            if(response != null && response.isSuccessful()){
                result = response.body();
            }
            // Content counts as existing only with code 0 and a positive data value. Network
            // errors and any other exception are swallowed and read as not existing.
            if(result != null && result.getCode() == 0 && result.getData() > 0){
                muid = true;
            }
        }catch (Exception ignored){
        }
        return muid;
    }

    @Override
    public Long apply(@NonNull Long aLong) throws Exception {
        // 仅模板与元素检查是否重复发布
        if("template".equals(type) || "element".equals(type)){
            String md5 = PosterDatabase.getInstance().getWorkMd5(aLong, true);
            if(md5 != null && !md5.isEmpty() && checkExists(md5)){
                throw new Exception(AppContext.getString(R.string.string_design_publish_exist_check_msg));
            }
        }
        return aLong;
    }
}
