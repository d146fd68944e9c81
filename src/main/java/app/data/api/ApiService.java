/*
 * Declares the Retrofit endpoints of the app's server API, from login and push registration to
 * configuration and paged item lists. Callers such as UserManager subscribe to the methods that
 * return Observable on their own schedulers. The caller executes or enqueues the methods that
 * return Call. Form-encoded methods send their @Field values in the request body, and @Query
 * values are appended to the URL.
 */
package app.data.api;

import cn.quavatro.core.bean.ResultItemsModel;
import cn.quavatro.core.bean.ResultModel;
import cn.quavatro.core.bean.common.ImageBean;
import cn.quavatro.core.bean.core.SplashBean;
import cn.quavatro.core.bean.core.UploadConfig;
import cn.quavatro.core.bean.user.UserRule;
import cn.quavatro.core.bean.user.UserToken;
import cn.quavatro.core.bean.view.DataViewBean;

import app.update.model.UpdateInfo;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiService {

    /**
     * params carries the JSON string built by UserManager.login. UserManager fills device_info
     * with the device brand and os_version with the device model.
     */
    @FormUrlEncoded
    @POST("common/authorize/login")
    Observable<ResultModel<UserToken>> login(
            @Field("params") String params,
            @Query("device_info") String deviceInfo,
            @Query("os_version") String osVersion,
            @Query("network") String network
    );


    /**
     * 刷新令牌
     */
    @FormUrlEncoded
    @POST("common/authorize/update")
    Observable<ResultModel<UserToken>> refreshToken(
            @Field("ref_token") String ref_token
    );
    /**
     * 登出接口
     */
    @GET("common/authorize/logout")
    Observable<ResultModel<String>> logout();

    /**
     * Sends its params string as a form field, like login, but the reply holds a plain string.
     */
    @FormUrlEncoded
    @POST("common/authorize/login_auth")
    Observable<ResultModel<String>> loginAuth(
            @Field("params") String params
    );

    /**
     * 获取用户规则
     */
    @GET("common/authorize/user_rules")
    Observable<ResultModel<UserRule>> getUserRules();



    /**
     * 向服务器申请验证码
     * @param no
     *  手机号或邮箱
     */
    @FormUrlEncoded
    @POST("common/authorize/app_send_code")
    Observable<ResultModel<String>> sendAuthCode(
            @Field("source") String source,
            @Field("no") String no,
            @Field("type") int type
    );

    /**
     * Returns a Call, so the caller chooses between a blocking execute and enqueue.
     */
    @GET("common/interstitial/android")
    Call<ResultModel<ImageBean>> getInterstitial(
            @Query("type") String type,
            @Query("time") long time,
            @Query("id") long id
    );

    @GET("common/splash/android")
    Observable<ResultModel<ArrayList<SplashBean>>> getSplashes();

    /**
     * @param ids id组合以","号分隔
     */
    @FormUrlEncoded
    @POST("common/config/data_views")
    Observable<ResultModel<ArrayList<DataViewBean>>> getDataViews(@Field("id") String ids);

    @FormUrlEncoded
    @POST("common/config/data_view")
    Observable<ResultModel<DataViewBean>> getDataView(
            @Field("id") String id
    );

    @GET("common/update/android")
    Observable<ResultModel<UpdateInfo>> checkUpdate(
            @Query("ver") long ver
    );

    /**
     * vers goes as one form string, and the reply maps string keys to long versions.
     */
    @FormUrlEncoded
    @POST("common/obb/check_ver")
    Call<ResultModel<Map<String, Long>>> checkObbVersion(
            @Field("vers") String vers
    );

    @GET("common/upload/params")
    Call<ResultModel<UploadConfig>> getUploadParams(
            @Query("scene") String scene
    );

    /**
     * module fills the first path segment, so one method serves the config version check of each
     * module.
     */
    @FormUrlEncoded
    @POST("{module}/config/check_ver")
    Call<ResultModel<Map<String,String>>> checkConfigVersion(
            @Path("module") String module,
            @Field("vers") String vers
    );

    /**
     * module and key both fill path segments, and v is added as a query value.
     */
    @GET("{module}/config/{key}")
    Call<ResultModel<String>> getConfig(
            @Path("module") String module,
            @Path("key") String key,
            @Query("v") String v
    );

    /**
     * did is sent as an int here; unregister adds the user's uid as a long.
     */
    @FormUrlEncoded
    @POST("common/push/register")
    Observable<ResultModel<String>> registerPush(
            @Field("did") int did,
            @Field("type") String type,
            @Field("regid") String regid
    );

    @FormUrlEncoded
    @POST("common/push/unregister")
    Observable<ResultModel<String>> unregisterPush(
            @Field("did") int did,
            @Field("uid") long uid
    );

    @FormUrlEncoded
    @POST("common/push/report")
    Observable<ResultModel<String>> reportPushRead(
            @Field("task_id") String taskId
    );

    /**
     * cmd fills the last path segment, so one method covers several push actions that share the
     * same form fields.
     */
    @FormUrlEncoded
    @POST("common/push/{cmd}")
    Observable<ResultModel<String>> pushCmd(
            @Path("cmd") String cmd,
            @Field("type") String type,
            @Field("regid") String regid,
            @Field("param") String param,
            @Field("data") String data
    );

    /**
     * path fills the entire relative URL, so one method serves any list endpoint that returns
     * ResultItemsModel.
     */
    @GET("{path}")
    Observable<ResultItemsModel> getItems(
            @Path("path") String path,
            @Query("page") int page,
            @Query("base") String base,
            @Query("full") boolean full,
            @Query("order") int order,
            @Query("params") String params,
            @Query("r") long r
    );

}
