/*
 * Retrofit service for poster, collection, feedback, storage and dated hearty endpoints, with each
 * reply wrapped in ResultModel. Methods returning Call run only when the caller executes or
 * enqueues them, while postPosters and submitFeedback return RxJava Observables, which need an
 * RxJava call adapter on the Retrofit instance. Form methods send their @Field values URL-encoded,
 * and updatePosterTemplates sends a raw body instead.
 */
package app.network.api;

import cn.quavatro.core.bean.ResultModel;

import com.fenlazo.module.bean.HeartyBean;
import com.fenlazo.module.bean.poster.PosterDataBean;
import com.fenlazo.module.bean.poster.PosterInfoBean;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface PosterApi {

    /**
     * The type value is inserted into the URL path, and lastId is sent as the query parameter id.
     */
    @GET("app/collect/{type}")
    Call<ResultModel<List<PosterInfoBean>>> getCollectList(@Path("type") String type,
                                                           @Query("id") long lastId,
                                                           @Query("param") String param);

    @POST("app/poster/{cmd}")
    @FormUrlEncoded
    Call<ResultModel<Long>> postPosterCommand(@Path("cmd") String cmd,
                                              @Field("param") String param);

    @FormUrlEncoded
    @POST("app/posters/{cmd}")
    Observable<ResultModel<String>> postPosters(@Path("cmd") String cmd, @Field("ids") String ids, @Field("param") String param);


    /**
     * The explicit Content-Type and Accept headers mark the request body and the reply as JSON;
     * the caller builds the RequestBody itself.
     */
    @PATCH("app/poster/templates")
    @Headers({
            "Content-Type: application/json",
            "Accept: application/json"
    })
    Call<ResultModel<ArrayList<PosterDataBean>>> updatePosterTemplates(@Body RequestBody params);

    @FormUrlEncoded
    @POST("app/feedback")
    Observable<ResultModel<String>> submitFeedback(@Field("type") int type,
                                           @Field("text") String feedback,
                                           @Field("email") String email,
                                           @Field("param") String params);

    /**
     * All versions go out as one vers string, and the reply maps string keys to string values.
     */
    @FormUrlEncoded
    @POST("storage/resource_data/check_ver")
    Call<ResultModel<Map<String, String>>> checkResourceVersion(@Field("vers") String vers);


    /**
     * The Java parameter names differ from the wire names: collect is sent as cate and
     * needResultId as result_id, with the boolean sent as true or false.
     */
    @FormUrlEncoded
    @POST("storage/storage/add")
    Call<ResultModel<String>> addStorage(@Field("md5") String md5,
                                         @Field("type") int type,
                                         @Field("url") String url,
                                         @Field("mime") String mime,
                                         @Field("size") long size,
                                         @Field("scene") String scene,
                                         @Field("bucket") String bucket,
                                         @Field("key") String key,
                                         @Field("params") String params,
                                         @Field("cate") long collect,
                                         @Field("result_id") boolean needResultId);

    @GET("app/poster/{cmd}")
    Call<ResultModel<String>> queryPoster(@Path("cmd") String cmd,
                                          @Query("id") long id);

    /**
     * Uses the same cate and result_id naming as addStorage, but md5 goes in the path instead of a
     * form field.
     */
    @FormUrlEncoded
    @POST("storage/storage/{md5}")
    Call<ResultModel<String>> reportStorage(@Path("md5") String md5,
                                            @Field("cate") long collect,
                                            @Field("result_id") boolean needResultId);

    @GET("app/hearty/date")
    Call<ResultModel<List<HeartyBean>>> getHeartyDates(@Query("date") String date);
}
