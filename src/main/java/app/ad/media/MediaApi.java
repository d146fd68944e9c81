/*
 * Retrofit interface for the own-media service. Two GET queries return splash or feed items for an
 * app id and a slot id, and a form POST reports an action on one item. Each call returns a
 * ResultModel wrapped in an RxJava Observable.
 */
package app.ad.media;

import cn.quavatro.core.bean.ResultModel;
import cn.quavatro.core.component.media.ed.bean.NativeMediaBean;
import cn.quavatro.core.component.media.ed.bean.SplashMediaBean;

import io.reactivex.Observable;

import java.util.ArrayList;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface MediaApi {

    @GET("app/media/splash")
    Observable<ResultModel<ArrayList<SplashMediaBean>>> querySplash(@Query("appid") String appid, @Query("id") String id, @Query("size") int count);

    @FormUrlEncoded
    @POST("app/media/report")
    Observable<ResultModel<String>> reportAction(@Field("appid") String appid, @Field("cid") String id, @Field("id") long uid, @Field("action") String click);

    @GET("app/media/feeds")
    Observable<ResultModel<ArrayList<NativeMediaBean>>> queryFeeds(@Query("appid") String appid, @Query("id") String id, @Query("size") int count);
}
