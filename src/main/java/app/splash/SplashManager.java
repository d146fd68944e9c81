/*
 * Fetches the splash list from the API and keeps it in ConfigManager under the key "splashs",
 * where getRandomSplash later reads it and picks one entry at random. The request is subscribed
 * and observed on the io scheduler, so the cache write happens off the main thread.
 */
package app.splash;

import cn.quavatro.core.bean.ResultModel;
import cn.quavatro.core.bean.core.SplashBean;

import app.cache.ConfigManager;
import app.data.api.ApiService;
import app.net.observer.DisposableObserver;
import app.network.RetrofitManager;



import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SplashManager {

    /**
     * 获取闪屏数据
     */
    public static void fetchSplashs() {
        RetrofitManager.createService(ApiService.class)
            .getSplashes()
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribe(new DisposableObserver<ResultModel<ArrayList<SplashBean>>>() {
                @Override
                public void onNext(@io.reactivex.annotations.NonNull ResultModel<ArrayList<SplashBean>> resultModel) {
                    // A zero code with data caches the list for 86400 seconds; any other response
                    // writes null under the key, so getRandomSplash then finds nothing.
                    if (resultModel.getCode() == 0 && resultModel.getData()!=null) {
                        // 闪屏默认缓存1天
                        ConfigManager.getInstance().putWithExpiry("splashs", resultModel.getData(), 86400L);
                    } else {
                        // 清理之前的缓存信息
                        ConfigManager.getInstance().put("splashs", null);
                    }
                }
            });
    }

    public SplashBean getRandomSplash(){
        try{
            List<SplashBean> splashs = ConfigManager.getInstance().getValueOrDefault("splashs", null);
            if(splashs != null && splashs.size()>0){
                // nextInt(size) yields 0 to size-1; with three entries the index is 0, 1 or 2. Any
                // exception while reading the cache falls through to returning null.
                int index = new Random().nextInt(splashs.size());
                return splashs.get(index);
            }
        }catch (Exception e){}
        return null;
    }
}
