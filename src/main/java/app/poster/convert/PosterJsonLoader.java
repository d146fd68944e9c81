/*
 * Turns a poster id into its JSON data string for an RxJava chain. Template types (tid, urid, gid,
 * ugrid) are requested from the server with the type and an optional md5 as query parameters, and
 * a valid response is saved to PosterDatabase. The locally cached copy is the fallback when the
 * request fails or brings no data. Work types (udid, did) are read from the local database only,
 * and any other type errors the stream.
 */
package app.poster.convert;

import app.core.AppContext;
import app.network.RetrofitManager;
import app.poster.db.PosterDatabase;

import com.fenlazo.R;
import com.fenlazo.module.bean.poster.PosterDataBean;
import com.google.gson.Gson;


import io.reactivex.functions.Function;

import okhttp3.Request;
import okhttp3.Response;

public class PosterJsonLoader implements Function<Long, String> {

    private final String dataType;
    private final String md5;

    public PosterJsonLoader(String type, String md5) {
        // A null or empty type falls back to "tid", the template lookup.
        this.dataType = type == null || type.isEmpty() ? "tid" : type;
        this.md5 = md5;
    }

    private String fetchPosterData(long posterId, String type) {
        PosterDataBean dataBean = PosterDatabase.getInstance().getTemplateCache(posterId, type);
        if (dataBean != null) {
            // 读取结果未使用，仍会请求服务器
            if (md5 != null && md5.equals(dataBean.getMd5())) {
                dataBean.getData();
            } else if (dataBean.getUpdate_at() > System.currentTimeMillis() / 1000 - 432000) {
                dataBean.getData();
            }
        }
        // For example, type "gid" with md5 "ab12" gives "?type=gid&md5=ab12", and with no md5 the
        // query is just "?type=gid".
        String query = "?type=" + type;
        if (md5 != null && !md5.isEmpty()) {
            query += "&md5=" + md5;
        }
        String templateData = null;
        try {
            // The call is synchronous through execute(), so this must run on a background
            // scheduler. It uses the OkHttp client held by RetrofitManager.
            Response response = RetrofitManager.getInstance().getClient().newCall(
                    new Request.Builder().url(
                            "https://poster.example/api/rest/app/poster/" + posterId + query
                    ).build()
            ).execute();
            if (response.isSuccessful()) {
                PosterDataBean responseBean = new Gson().fromJson(response.body().string(), PosterDataBean.class);
                // Only a bean that passes isValid is written to the database, so a malformed
                // response never replaces the cached template.
                if (responseBean != null && responseBean.isValid()) {
                    PosterDatabase.getInstance().saveTemplate(responseBean);
                    templateData = responseBean.getData();
                }
            }
            response.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (templateData != null && !templateData.isEmpty()) {
            return templateData;
        }
        // Returns null when the server gave nothing and no cached entry exists; apply passes that
        // null on.
        return dataBean != null ? dataBean.getData() : null;
    }

    @Override
    public String apply(@io.reactivex.annotations.NonNull Long posterId) throws Exception {
        String templateData;
        if ("tid".equals(dataType) || "urid".equals(dataType) || "gid".equals(dataType) || "ugrid".equals(dataType)) {
            templateData = fetchPosterData(posterId, dataType);
        } else if ("udid".equals(dataType) || "did".equals(dataType)) {
            templateData = PosterDatabase.getInstance().getWorkData(posterId);
        } else {
            throw new Exception(AppContext.getString(R.string.string_unsupported_data_type));
        }
        return templateData;
    }
}
