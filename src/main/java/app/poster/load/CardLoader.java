/*
 * Produces a list of poster cards for an RxJava chain. It tries the page cache first, then the
 * collect-list API, and finally parses the incoming JSON string. If every stage comes up empty, it
 * throws an exception with a localized message, so downstream only receives a non-empty list.
 */
package app.poster.load;

import android.text.TextUtils;

import cn.quavatro.core.bean.ResultModel;

import com.fenlazo.App;
import com.fenlazo.R;
import com.fenlazo.module.bean.poster.PosterInfoBean;
import com.google.gson.reflect.TypeToken;

import app.core.AppContext;
import app.obb.ObbLoader;
import app.network.RetrofitManager;
import app.network.api.PosterApi;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

import retrofit2.Response;

public class CardLoader implements Function<String, List<PosterInfoBean>> {

    private final String kind;
    private final long page;
    private final String tag;

    public CardLoader() {
        this("cards", 0, "");
    }

    public CardLoader(String kind, long page, String tag) {
        this.kind = kind;
        this.page = page;
        this.tag = tag;
    }

    @Override
    public List<PosterInfoBean> apply(@NonNull String s) throws Exception {
        List<PosterInfoBean> data = null;
        if (!TextUtils.isEmpty(kind)) {
            // The key joins kind, page and tag; the defaults "cards", 0 and "" give
            // "poster_cards_cards_0_".
            final String key = "poster_cards_" + kind + "_" + page + "_" + tag;
            try {
                // A failed read or cast from the page cache is swallowed and treated as a miss.
                data = (List<PosterInfoBean>) App.getInstance2().getPageCache().get(key);
            } catch (Exception e) {
            }
            if (data == null || data.size() < 1) {
                Response<ResultModel<List<PosterInfoBean>>> response = null;
                try {
                    response = RetrofitManager
                            .createService(PosterApi.class)
                            .getCollectList(kind, page, tag)
                            .execute();
                } catch (IOException e) {
                }
                // A network failure, a non-2xx status or a null body all leave result null, so
                // nothing is cached.
                ResultModel<List<PosterInfoBean>> result = response != null && response.isSuccessful() ? response.body() : null;
                if (result != null && result.getCode() == 0 && result.getData() != null && result.getData().size() > 0) {
                    // 读取成功，保存到缓存
                    data = result.getData();
                    // Only a non-empty list with code 0 is cached, for 24*60*60 = 86400 seconds.
                    App.getInstance2().getPageCache().put(key, (Serializable) data, 24 * 60 * 60);
                }
            }
        }
        // The argument is parsed only when cache and network gave nothing; an empty kind skips
        // straight to this step.
        if ((data == null || data.size() < 1) && !TextUtils.isEmpty(s)) {
            data = (List<PosterInfoBean>) ObbLoader.parseJson(s, new TypeToken<List<PosterInfoBean>>() {
            }.getType());
        }
        if (data == null || data.size() < 1) {
            throw new Exception(AppContext.getString(R.string.string_msg_data_load_error));
        }
        return data;
    }
}
