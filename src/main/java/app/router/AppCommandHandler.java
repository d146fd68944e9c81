/*
 * Defines the built-in app commands that UrlRouter passes to it, one command name at a time, each
 * with an optional type and data string. onCommand lowercases the command and runs the matching
 * branch. These cover clipboard, launching other apps, update checks, cache clearing, intent URIs,
 * downloads, toasts, web, market and group links. A true result tells the router the command was
 * consumed, and it then stops offering that entry to other handlers. onUrl only claims raw links
 * that TaobaoHelper recognises; the router sends every other link on to the next handler.
 */
package app.router;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import cn.quavatro.core.BaseApplication;
import cn.quavatro.core.R;
import cn.quavatro.core.module.download.DownloadService;

import app.core.AppContext;
import app.download.DownloadItem;
import app.file.AppUtils;
import app.file.DeviceUtils;
import app.file.TaobaoHelper;
import app.net.observer.DisposableObserver;
import app.update.UpdateHelper;
import app.update.model.UpdateInfo;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;

import java.net.URISyntaxException;

/**
 * 业务相关的链接命令集合，这里可以根据业务需求项目单独实现
 */
public class AppCommandHandler extends UrlRouter.CommandHandler {

    /**
     * Receives the update check result: on success it toasts only when there is no newer version,
     * on failure it toasts the given message, and when an update exists it shows nothing here.
     */
    private void showUpdateResult(boolean success, String message, boolean update, UpdateInfo data) {
        if (success) {
            if (!update) {
                showToast(R.string.current_ver);
            }
        } else {
            Toast.makeText(AppContext.getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The command is lowercased first, so "COPY" and "copy" take the same branch. Commands that
     * match no branch, including "web" with empty data, fall through to false so the router can
     * try the next handler.
     */
    @Override
    public boolean onCommand(Context context, Object source, String cmd, String type, String data) {
        //cmd 可能值：copy，launcher，check_update，clear_cache，add_wx，intent，download，toast，tb，web，market，joinqqgroup
        cmd = cmd.toLowerCase();
        if ("copy".equals(cmd)) { // 复制内容到剪切板
            DeviceUtils.copyToClipboard(context, data == null ? "" : data);
            return true;
        } else if ("launcher".equals(cmd)) { //启动第三方程序
            return AppUtils.openLauncher(context, type, data);
        } else if ("check_update".equals(cmd)) { // 执行检测更新操作
            // The update check needs an Activity, tried in this order: the source object, then the
            // context, then the top activity held by the application's tracker.
            Activity activity = null;
            if (source != null && source instanceof Activity) {
                activity = (Activity) source;
            } else if (context instanceof Activity) {
                activity = (Activity) context;
            } else {
                activity = BaseApplication.getInstance().getLifecycleHelper().getActivityTracker().getTopActivity();
            }
            // The command still counts as handled when no Activity is found, so no other handler
            // is asked.
            if (activity == null) { // 当前找不到activity时
                return true;
            }
            UpdateHelper.requestUpdate(activity, true, 0, (success, message, update, data1) -> showUpdateResult(success,message,update,data1));
            return true;
        } else if ("clear_cache".equals(cmd)) { // 清除缓存
            showToast(R.string.cache_clear_start);
            // Shows the start toast at once, runs refreshCache on an IO thread, then shows the end
            // toast on the main thread. The end toast is only in onComplete, so an exception from
            // refreshCache skips it.
            Observable.just(cmd)
                    .subscribeOn(Schedulers.io())
                    .map(new Function<String, Boolean>() {
                        @Override
                        public Boolean apply(String key) throws Exception {
                            BaseApplication.getInstance().refreshCache();
                            return Boolean.TRUE;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DisposableObserver<Boolean>() {
                        @Override
                        public void onComplete() {
                            super.onComplete();
                            showToast(R.string.cache_clear_end);
                        }
                    });
            return true;
        } else if ("add_wx".equals(cmd)) { // 添加微信好友，需要实现
            return true;
        } else if ("intent".equals(cmd)) { //通过intent uri执行
            if (data == null) {
                return false;
            }
            try {
                // After parsing, the intent is limited to browsable targets. Its explicit
                // component and selector are cleared and all four URI grant flags are removed, so
                // only the URI's action and data decide which activity opens. A parse failure or
                // no matching activity returns false.
                Intent intent = Intent.parseUri(data, 0);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                context.startActivity(intent);
                return true;
            } catch (URISyntaxException | ActivityNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        } else if ("download".equals(cmd)) { //启动一个下载任务
            // Only data starting with "http" is queued. The type picks the kind passed to
            // DownloadItem: "apk" gives 1, "image" 2, "video" 5, and any other value such as "pdf"
            // or null gives 3.
            if (data != null && data.startsWith("http")) {
                // 根据类型参数设定下载类型，其他的都默认为通用文件模式
                int kind = "apk".equals(type) ? 1 :
                        "image".equals(type) ? 2 :
                                "video".equals(type) ? 5 : 3;
                DownloadItem item = new DownloadItem(kind, data);

                DownloadService.enqueue(context, item, null);
                return true;
            }
            return false;
        } else if ("toast".equals(cmd)) { // 展示一个气泡对话
            if (data == null) {
                return false;
            }
            Toast.makeText(AppContext.getContext(), data, Toast.LENGTH_SHORT).show();
            return true;
        } else if ("tb".equals(cmd)) { // 执行淘宝协议
            if (TextUtils.isEmpty(data)) {
                return false;
            } else {
                TaobaoHelper.openTaobao(context, true, data);
            }
            return true;
        } else if ("web".equals(cmd) && !TextUtils.isEmpty(data)) { //打开目标网页地址
            return AppUtils.open(context, data);
        } else if ("market".equals(cmd)) {
            return AppUtils.openMarket(context, data);
        } else if ("joinqqgroup".equals(cmd)) { // 加入QQ群
            return AppUtils.joinQqGroup(context, data);
        }
        return false;
    }

    @Override
    public boolean onUrl(Context context, Object source, String url, boolean inApp) {
        // Raw links that the helper accepts are opened through it, with that call's result
        // returned. Any other URL returns false so the router keeps looking.
        if (TaobaoHelper.isTaobaoLink(url)) {
            return TaobaoHelper.openTaobao(context, true, url);
        }
        return false;
    }

    public void showToast(int msg) {
        Toast.makeText(AppContext.getContext(), msg, Toast.LENGTH_SHORT).show();
    }

}
