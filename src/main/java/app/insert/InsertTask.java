/*
 * Fetches and shows an interstitial image dialog for a key. showInsert runs apply on an io thread,
 * which skips the request when a valid result for that key was recorded less than two hours ago.
 * Otherwise it calls the interstitial API with the last stored time and id, and records the new
 * time and id only for a valid result. InsertSubscriber then shows the dialog on the main thread
 * through a weakly held FragmentManager.
 */
package app.insert;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import cn.quavatro.core.bean.ResultModel;
import cn.quavatro.core.bean.common.ImageBean;
import cn.quavatro.core.component.insert.InsertDialogFragment;

import app.core.AppContext;
import app.data.api.ApiService;
import app.log.Logger;
import app.net.observer.WeakRefObserver;
import app.network.RetrofitManager;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.functions.Function;

import retrofit2.Response;

/**
 * 插屏广告
 */
public class InsertTask implements Function<String, ImageBean> {

    // 通用插屏
    public static void showDefaultInsert(FragmentManager fragmentManager) {
        showInsert(fragmentManager,"default");
    }

    public static void showInsert(FragmentManager fragmentManager,String key) {
        Observable.just(key)
                .subscribeOn(Schedulers.io())
                .map(new InsertTask())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new InsertSubscriber(fragmentManager));
    }

    @Override
    public ImageBean apply(String key) throws Exception {

        // An RxJava 2 map that returns null emits a NullPointerException, so an empty key, a
        // recent fetch or a failed request reaches the subscriber's error path rather than
        // onRefNext.
        if(TextUtils.isEmpty(key)) {
            return null;
        }
        // One preferences file per key, so each key keeps its own time and id.
        SharedPreferences preferences = AppContext.getContext().getSharedPreferences(key, Context.MODE_PRIVATE);
        long lastTime = preferences.getLong("last_time", 0L);
        long lastId = preferences.getLong("last_id", 0L);
        // Seconds since the epoch, the same unit last_time is stored in.
        long current = System.currentTimeMillis()/1000L;

        // 3600 × 2 = 7200 s; for example last_time 1000 and current 8000 give 7000 < 7200, so no
        // request is made.
        if(current - lastTime < 3600L * 2L) {
            return null;
        }
        ImageBean result = null;
        try {
            Response<ResultModel<ImageBean>> response = RetrofitManager
                    .createService(ApiService.class)
                    .getInterstitial(key,lastTime,lastId).execute();
            if (null != response && response.isSuccessful()
                    && null != response.body() && response.body().getCode() == 0
                    && null != response.body().getData()) {
                result = response.body().getData();
            }

        }catch (Exception e) {
            Logger.error("InsertTask Error",e);
        }
        // 提交这次获取的id和时间
        if(null != result && result.isValid()) {
            // commit writes synchronously on this io thread.
            preferences.edit().putLong("last_time", current).putLong("last_id", result.getId()).commit();
        }
        return result;
    }



    /**
     * Holds the FragmentManager weakly through WeakRefObserver; errors are dropped without any
     * action.
     */
    public static class InsertSubscriber extends WeakRefObserver<FragmentManager, ImageBean> {
        public InsertSubscriber(FragmentManager entry) {
            super(entry);
        }

        @Override
        public void onRefNext(@io.reactivex.annotations.NonNull FragmentManager entry, ImageBean response) {
            // The dialog is shown only for a non-null, valid result.
            if(null == response || !response.isValid()) {
                return;
            }
            InsertDialogFragment.show(entry,response);
        }

        @Override
        public void onRefError(@io.reactivex.annotations.NonNull FragmentManager holder, Throwable e) {

        }

    }
}
