/*
 * Fetches poster data JSON by id through PosterApi.queryPoster. In normal mode it first checks the
 * app page cache under "poster_data_<id>" and stores non-empty server data there. Storage mode
 * queries "template_storage" and skips the cache for both reads and writes. Server errors surface
 * as exceptions that carry the result's message.
 */
package app.poster.convert;

import android.text.TextUtils;

import app.network.RetrofitManager;
import app.network.api.PosterApi;

import cn.quavatro.core.bean.ResultModel;

import com.fenlazo.App;


import io.reactivex.functions.Function;

import java.io.Serializable;

import retrofit2.Response;

public class TemplateDataLoader implements Function<Long, String> {

    private final boolean storageMode;

    public TemplateDataLoader(boolean storage) {
        storageMode = storage;
    }

    @Override
    public String apply(@io.reactivex.annotations.NonNull Long id) throws Exception {
        // Id 0 is accepted; only null or negative ids are rejected.
        if (id == null || id < 0) {
            throw new Exception("Invalid ID");
        }
        if (!storageMode) {
            Serializable serializable = App.getInstance().getPageCache().get("poster_data_" + id);
            if (serializable != null && serializable instanceof String) {
                String temp = (String) serializable;
                if (!TextUtils.isEmpty(temp)) {
                    return temp;
                }
            }
        }
        // The call is blocking through execute(), so this must run off the main thread.
        Response<ResultModel<String>> response = RetrofitManager.createService(PosterApi.class).queryPoster(storageMode ? "template_storage" : "template", id).execute();
        ResultModel<String> resultModel = null;
        if (response != null && response.isSuccessful()) {
            resultModel = response.body();
        }
        if (resultModel == null) {
            throw new Exception("数据获取失败!");
        }
        // Any non-zero code is an error, and its message becomes the exception text; a null msg
        // gives the text "null".
        if (resultModel.getCode() != 0) {
            throw new Exception("" + resultModel.getMsg());
        }
        if (!storageMode && !TextUtils.isEmpty(resultModel.getData())) {
            // Stored with the expiry argument 86400L; for id 42 the key is "poster_data_42".
            App.getInstance().getPageCache().put("poster_data_" + id, (Serializable) resultModel.getData(), 86400L);
        }
        return resultModel.getData();
    }
}
