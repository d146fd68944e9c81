package app.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.quavatro.social.R;

import app.core.AppContext;
import app.log.Logger;
import app.net.observer.DisposableObserver;
import app.share.ShareManager.ShareCallback;
import app.share.content.ShareContent;
import app.share.convert.ContentConverter;
import app.share.convert.ContentMapper;

import io.reactivex.Observable;


import java.util.HashMap;
import java.util.Map;

/**
 * Base for one platform. It keeps the config given to start and at most one pending share task. T
 * is the platform's content type, built by the converter from createConverter.
 */
public abstract class ShareHandler<T> {
    private DisposableObserver subscriber = null;
    private final Map<String, String> params = new HashMap<>();

    /**
     * 初始化平台SDK
     * @param context       上下文
     * @return              是否成功
     */
    public abstract boolean initialize(Context context, Map<String, String> map);

    /**
     * 检测是否支持多参数分享
     * @param map           参数
     * @return              是否支持
     */
    public boolean supportsParams(Map<String, String> map){
        // Defaults to false, so ShareManager.share rejects every parameter share unless a subclass
        // overrides this.
        return false;
    }

    /**
     * 是否支持登录
     * @return 是否支持
     */
    public boolean isLoginSupported(){
        return true;
    }

    /**
     * 执行平台登录
     * @param activity      当前Activity
     * @param callback      登录回调
     */
    public abstract void login(Activity activity, ShareCallback callback);

    /**
     * 执行退出登录
     * @param context       当前上下文
     */
    public abstract void logout2(Context context);

    /**
     * 回调处理
     * @param requestCode   回调的请求码
     * @param resultCode    回调的响应码
     * @param data          回调的数据
     */
    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * 多参数分享
     * @param activity      当前Activity
     * @param map           参数
     * @param callback      回调
     */
    public abstract void shareWithParams(Activity activity, Map<String, String> map, ShareCallback callback);

    /**
     * 分享内容
     * @param activity      当前Activity
     * @param name          目标名称
     * @param data          分享的内容
     * @param callback      回调
     */
    public abstract void shareData(Activity activity, String name, T data, ShareCallback callback);

    /**
     * 内容转化器
     * @param name          目标平台名称
     * @return              转化器
     */
    public abstract ContentConverter<T> createConverter(String name);

    /**
     * 创建并进行初始化
     * @param context       上下文
     * @param map           配置参数
     * @return              是否成功
     */
    public boolean start(Context context, Map<String, String> map){
        if(map != null){
            this.params.putAll(map);
        }
        // Params are copied before initialize so getParam already works inside it. They stay
        // stored even when initialize returns false.
        return this.initialize(context, map);
    }

    /**
     * 是否支持该类型内容的分享
     * @param name          目标名称
     * @param content       需要分享的内容
     * @return              是否支持
     */
    public boolean isContentSupported(String name, ShareContent content){
        // The default ignores name. ShareManager.shareContent has already checked isValid, so this
        // default never rejects.
        return content.isValid();
    }

    /**
     * 获取字配置的参数值
     * @param code          参数名
     * @return              参数值
     */
    public String getParam(String code){
        return this.params.get(code);
    }

    /**
     * 释放当前的分享连接
     */
    public void release(){
        // Clears params as well, so getParam returns null until start is called again.
        if(this.subscriber != null){
            this.subscriber.dispose();
        }
        this.subscriber = null;
        this.params.clear();
    }

    public void doShare(Activity activity, String name, ShareContent content, ShareManager.ShareCallback callback){
        // A new share disposes any previous task, so only the latest share reaches shareData.
        if(this.subscriber != null){
            this.subscriber.dispose();
        }

        this.subscriber = new DisposableObserver<T>() {
            @Override
            public void onNext(@io.reactivex.annotations.NonNull T content) {
                super.onNext(content);
                // Errors from shareData are caught and reported as CODE_ERROR. ShareManager has
                // already sent CODE_SUCCESS by this point.
                try {
                    shareData(activity, name, content, callback);
                }catch (Exception e){
                    Logger.error("分享内容失败", e.getLocalizedMessage(), e);
                    if(callback != null){
                        callback.onResult(ShareManager.ShareCallback.CODE_ERROR, AppContext.getContext().getString(R.string.social_message_share_param_error), null);
                    }
                }
                // Clearing the field lets the next doShare or release skip dispose on a finished
                // task.
                subscriber = null;
            }

            @Override
            public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                super.onError(e);
                if(callback != null){
                    callback.onResult(ShareManager.ShareCallback.CODE_ERROR, AppContext.getContext().getString(R.string.social_message_share_param_error), null);
                }
                subscriber = null;
                Logger.error("分享内容任务失败", e.getLocalizedMessage(), e);
            }
        };

        // createConverter(name) runs on the calling thread, once per share. A null converter makes
        // ContentMapper yield null.
        Observable.just(content).subscribeOn(io.reactivex.schedulers.Schedulers.single())
                .map(new ContentMapper<T>(this.createConverter(name)))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this.subscriber);
    }
}
