/*
 * Checks each result model in onNext and logs the current user out through UserManager when its
 * code is -3000; any other code is ignored.
 */
package app.net.observer;

import cn.quavatro.core.bean.ResultModel;

import app.data.user.UserManager;



public class TokenExpiredObserver<T> extends DisposableObserver<ResultModel<T>> {

    @Override
    public void onNext(@io.reactivex.annotations.NonNull ResultModel<T> tResultModel) {
        if(tResultModel.getCode() == -3000){
            // 清理登录用户的缓存信息
            UserManager.getInstance().logout();
        }
    }

}
