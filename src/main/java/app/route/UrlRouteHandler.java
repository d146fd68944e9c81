/*
 * Routes in-app URLs to screens by testing them in a fixed order, returning true once a branch has
 * handled the URL and false when none matched. Poster, hearty and bucket paths carry an id or date
 * in the path. Main, feedback and page links carry query parameters, read through toUri so
 * relative paths parse too. Each page branch first looks for a cached DataViewBean under a per-id
 * key; otherwise it fetches one, opens the screen on the main thread and caches the result.
 */
package app.route;

import android.content.Context;
import android.net.Uri;

import app.cache.ConfigManager;
import app.data.api.ApiService;
import app.file.ParamParser;
import app.net.observer.DisposableObserver;
import app.network.RetrofitManager;
import app.router.UrlRouter;
import app.util.AlertHelper;

import cn.quavatro.core.bean.ResultModel;
import cn.quavatro.core.bean.view.DataViewBean;

import com.fenlazo.App;
import com.fenlazo.module.bean.PosterSource;
import com.fenlazo.ui.common.CommonDataViewActivity;
import com.fenlazo.ui.drawing.DrawingEditerActivity;
import com.fenlazo.ui.feedback.FeedbackActivity;
import com.fenlazo.ui.hearty.HeartyActivity;
import com.fenlazo.ui.main.MainViewActivity;
import com.fenlazo.ui.splash.SplashActivity;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class UrlRouteHandler extends UrlRouter.CommandHandler {
    public static final String FEEDBACK_PATH = "/feedback.html";
    public static final String BUCKET_PATTERN = "/bucket/(\\d+)";
    public static final String POSTER_PATTERN = "/poster/(\\d+)";
    public static final String HEARTY_PATTERN = "/hearty/(\\w+)";

    /**
     * A leading slash gets the custom view scheme prepended, so a relative path such as
     * /page/view.html?id=3 becomes an absolute URI whose query can be read. Null falls back to a
     * fixed placeholder host, so callers never receive null.
     */
    private static Uri toUri(String text) {
        if (text == null) return Uri.parse("http://host.example");
        if (text.startsWith("/")) {
            return Uri.parse("zaoanxinyu://view" + text);
        } else {
            return Uri.parse(text);
        }
    }

    @Override
    public boolean onUrl(Context context, Object object, String url, boolean bool) {
        if (matches(POSTER_PATTERN, url)) {
            long id = 0;
            try {
                // A non-numeric or out-of-range id leaves id at 0, and the editor still opens.
                id = Long.parseLong(extractGroup(url, POSTER_PATTERN, null));
            } catch (Exception ignore) {
            }
            DrawingEditerActivity.launchIntent(context, new DrawingEditerActivity.Builder(context)
                    .setScene("export")
                    .setSource(new PosterSource("tid", id))
                    .build()
            );
            return true;
        }
        // This check must stay before the looser "/hearty" check below, or every hearty URL would
        // open with timestamp 0.
        if (matches(HEARTY_PATTERN, url)) {
            String name = extractGroup(url, HEARTY_PATTERN, null);
            long timestamp = 0;
            if ("current".equals(name)) {
                // The name "current" means the present time in epoch seconds.
                timestamp = System.currentTimeMillis() / 1000;
            } else {
                try {
                    // An eight-digit yyyyMMdd value becomes epoch seconds at local midnight. A
                    // parse that fails returns null with a ParsePosition, so getTime throws, the
                    // exception is caught and timestamp stays 0.
                    timestamp = new SimpleDateFormat("yyyyMMdd").parse(name, new ParsePosition(0)).getTime() / 1000;
                } catch (Exception ignore) {
                }
            }
            HeartyActivity.start(context, timestamp, null);
            return true;
        }
        // Any other URL mentioning /hearty, in any letter case, opens the screen with timestamp 0.
        if (url.toLowerCase().contains("/hearty")) {
            HeartyActivity.start(context, 0, null);
            return true;
        }
        if (matches(BUCKET_PATTERN, url)) {
            long id = 0;
            try {
                id = Long.parseLong(extractGroup(url, BUCKET_PATTERN, null));
            } catch (Exception ignore) {
            }
            String title = ParamParser.getStringParam(toUri(url), "title", "");
            // The list endpoint embeds the parsed id, so an unparsable id requests category 0.
            DataViewBean bean = new DataViewBean("bucket", title + "", "app/lists/poster_category?id=" + id, new int[]{101}, false, true, false, 2, true, "暂无更多海报", "我是有底线的哦", 600);
            CommonDataViewActivity.start(context, title + "", bean);
            return true;
        }
        if (url.contains("/main/view.html")) {
            String key = ParamParser.getStringParam(toUri(url), "key", "");
            // If the main screen is already in the activity stack, it is reopened with the key.
            // Otherwise the app restarts from the splash screen and the key is not passed on.
            if (App.getInstance2().getLifecycleHelper().getActivityTracker().findActivity(MainViewActivity.class) != null) {
                MainViewActivity.start(context, key);
            } else {
                SplashActivity.startWithArgs(context, true, null, null);
            }
            return true;
        }
        if (matches(FEEDBACK_PATH, url)) {
            FeedbackActivity.start(context, true);
            return true;
        }
        if (url.contains("/page/view.html")) {
            Uri uri = toUri(url);
            long id = ParamParser.getLongParam(uri, "id", 0);
            // Caching is on by default, and only the literal "true" keeps it on, so cache=false or
            // cache=1 both force a network request.
            boolean cache = "true".equals(ParamParser.getStringParam(uri, "cache", "true"));
            // An id below 1, including a missing one, still returns true, so no later branch or
            // other handler sees the URL.
            if (id < 1) return true;
            if (cache) {
                try {
                    // Any exception from the cache lookup falls through to the network request.
                    DataViewBean bean = ConfigManager.getInstance().getValueOrDefault("data_view_" + id, null);
                    if (bean != null && bean.isValid()) {
                        CommonDataViewActivity.start(context, bean.getName(), bean);
                        return true;
                    }
                } catch (Exception ignore) {
                }
            }
            // The fetch runs on the io scheduler and its result arrives on the main thread, where
            // activities are started and alerts shown. The method returns true before the response
            // arrives.
            RetrofitManager.createService(ApiService.class)
                    .getDataView(id + "")
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new DisposableObserver<ResultModel<DataViewBean>>() {
                        @Override
                        public void onNext(ResultModel<DataViewBean> voids) {
                            if (voids.getCode() == 0 && voids.getData() != null && voids.getData().isValid()) {
                                CommonDataViewActivity.start(context, voids.getData().getName(), voids.getData());
                                // The result is stored under the same key the cache branch reads,
                                // so the next open of this id can skip the network.
                                ConfigManager.getInstance().putAsyncWithExpiry("data_view_" + id, voids.getData(), 0);
                            } else {
                                AlertHelper.showWarningText(null, voids.getMsg() + "", null);
                            }
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            AlertHelper.showErrorText(null, "获取View信息失败,请重试!", null);
                        }
                    });
            return true;
        }
        if (url.contains("/page/views.html")) {
            Uri uri = toUri(url);
            long id = ParamParser.getLongParam(uri, "id", 0);
            String title = ParamParser.getStringParam(uri, "title", "");
            boolean showTab = "true".equals(ParamParser.getStringParam(uri, "tab", ""));
            // Same rules as the single-view branch: cache is on unless the value is exactly "true"
            // is absent, tab is on only for exactly "true", and ids below 1 are swallowed.
            boolean cache = "true".equals(ParamParser.getStringParam(uri, "cache", "true"));
            if (id < 1) return true;
            if (cache) {
                try {
                    ArrayList<DataViewBean> list = ConfigManager.getInstance().getValueOrDefault("data_views_" + id, null);
                    if (list != null && list.size() > 0) {
                        showDataViews(context, title, list, showTab);
                        return true;
                    }
                } catch (Exception ignore) {
                }
            }
            RetrofitManager.createService(ApiService.class)
                    .getDataViews(id + "")
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new DisposableObserver<ResultModel<ArrayList<DataViewBean>>>() {
                        @Override
                        public void onNext(ResultModel<ArrayList<DataViewBean>> voids) {
                            if (voids.getCode() == 0 && voids.getData() != null && voids.getData().size() > 0) {
                                showDataViews(context, title, voids.getData(), showTab);
                                // The list is cached under the data_views_ key that the cache
                                // branch above reads.
                                ConfigManager.getInstance().putAsyncWithExpiry("data_views_" + id, voids.getData(), 0);
                            } else {
                                AlertHelper.showWarningText(null, voids.getMsg() + "", null);
                            }
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            AlertHelper.showErrorText(null, "获取Views信息失败,请重试!", null);
                        }
                    });
            return true;
        }
        return false;
    }

    /**
     * A null or empty list does nothing, and a null first entry also does nothing.
     */
    public void showDataViews(Context context, String title, ArrayList<DataViewBean> list, boolean tabmode) {
        if (list == null || list.size() < 1) return;
        // only a single view is opened; lists with more entries are ignored
        if (list.size() <= 1) {
            if (list.get(0) != null) {
                DataViewBean bean = list.get(0);
                CommonDataViewActivity.start(context, bean.getName(), bean);
            }
        }
    }

    @Override
    public boolean onCommand(Context context, Object object, String command, String info, String value) {
        // Commands are always declined, so only URL routing is handled here.
        return false;
    }
}
