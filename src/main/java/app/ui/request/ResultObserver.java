/*
 * Shows an alert for a request result and closes the loading dialog. For a ResultModel, code 0
 * shows the success text; any other code shows the server message, else the configured error text,
 * else a generic fallback. Values that are not a ResultModel count as success.
 */
package app.ui.request;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.cache.DialogManager;
import app.net.observer.DisposableObserver;
import app.util.AlertHelper;

import cn.quavatro.core.bean.ResultModel;

import com.fenlazo.ui.dialog.loading.ScheduleLoadingDialogFragment;

public class ResultObserver<T> extends DisposableObserver<T> {
    private final String successMessage;
    private final String errorMessage;

    public ResultObserver(String success, String error) {
        this.successMessage = success;
        this.errorMessage = error;
    }

    /**
     * Only success text is set here, so a failed result without a server message gets the generic
     * fallback.
     */
    public ResultObserver(String msg) {
        this(msg, null);
    }

    @Override
    public void onError(@NonNull Throwable e) {
        DialogManager.getInstance().dismiss(ScheduleLoadingDialogFragment.class);
        // The error path shows only the exception message; the configured error text is not used
        // here.
        AlertHelper.showErrorText(null, e.getLocalizedMessage(), null);
    }

    @Override
    public void onNext(@NonNull T t) {
        if (t instanceof ResultModel) {
            ResultModel result = (ResultModel) t;
            if (result.getCode() == 0) {
                AlertHelper.showInfoText(null, successMessage, null);
            } else {
                if (!TextUtils.isEmpty(result.getMsg())) {
                    AlertHelper.showErrorText(null, result.getMsg(), null);
                } else {
                    AlertHelper.showErrorText(null, errorMessage == null ? "意外错误!" : errorMessage, null);
                }
            }
        } else {
            AlertHelper.showInfoText(null, successMessage, null);
        }
        // The dialog is closed after the alert in every branch of onNext.
        DialogManager.getInstance().dismiss(ScheduleLoadingDialogFragment.class);
    }
}
