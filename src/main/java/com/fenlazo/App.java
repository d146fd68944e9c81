/*
 * Sets up the application process: the base class calls the on... hooks, and this class supplies
 * the image engine, network client config and type mappers, and installs a crash handler that
 * re-runs init. onEarlyInit loads preferences and fonts and prunes stored works and recycle
 * entries, onBaseInit registers the share file provider, three share platforms and the URL
 * resolver, and onSdkInit starts the user manager, config version checks, card loading, silent
 * downloads through ObbLoader and push. init resets the font cache, object store and preferences
 * before the base init, so a second call starts from cleared state. Which hook runs when is
 * decided by BaseApplication.
 */
package com.fenlazo;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import androidx.annotation.NonNull;

import cn.quavatro.core.BaseApplication;
import cn.quavatro.core.bean.BaseBean;
import cn.quavatro.core.bean.core.MediaConfig;
import cn.quavatro.core.bean.core.ParamsConfig;
import cn.quavatro.core.bean.tab.ViewsConfig;
import cn.quavatro.core.bean.web.WebConfig;
import cn.quavatro.core.widget.adapter.cell.ItemCell;

import app.cache.ConfigManager;
import app.cache.TaskExecutor;
import app.ad.AdManager;
import app.net.observer.DisposableObserver;
import app.share.ShareManager;
import app.config2.ObjectStore;
import app.util.AlertHelper;
import app.core.AppContext;
import app.data.user.UserManager;
import app.data.KeyedLoader;
import app.obb.ObbLoader;
import app.drawing.SingletonCache;
import app.image.ImageLoader;
import app.image.fresco.FrescoEngine;
import app.image3.ResourceConfig;
import app.layer.resolve.UrlResolver;
import app.network.RetrofitManager;
import app.network.DefaultClientConfig;
import app.push.PushManager;
import app.push2.PushMessageHandler;
import app.share.wechat.QqPlatform;
import app.share.wechat.WechatPlatform;
import app.share.wechat.WeiboPlatform;
import app.font.FontCache;
import app.registry.ComponentRegistry;
import app.config3.AppConfigPrefs;
import app.poster.db.PosterDatabase;
import app.view.contract.PageCallback;
import app.mapping.PosterBeanTypeMapper;
import app.mapping.CellTypeMapper;
import app.route.UrlRouteHandler;
import app.router.UrlRouter;
import hearty.cards.HeartyCardLoader;

import io.reactivex.Observable;

import java.util.List;

public class App extends BaseApplication {

    /**
     * Returns the base class's static instance cast to App; the cast throws if that instance is
     * some other BaseApplication subclass.
     */
    public static App getInstance2() {
        return (App) instance;
    }

    /**
     * Reports only the ad manager's enabled flag; no user data is checked.
     */
    public boolean isLoggedIn() {
        return AdManager.getInstance().isEnabled();
    }

    /**
     * Closes every screen of the app.
     */
    public void exit() {
        getLifecycleHelper().getActivityTracker().finishAll();
    }

    /**
     * Releases the app-wide singletons when the main screen goes away.
     */
    public void release() {
        getLifecycleHelper().initCore(this, 80);
    }

    /**
     * Builds the image engine (and with it Fresco) if nothing has yet.
     */
    public void ensureInitialized() {
        getResourceCache();
    }

    public boolean onUpdateVersionFailed() {
        // Shows the error string on the top fragment activity and always returns false.
        AlertHelper.showInfoRes(getTopFragmentActivity(), R.string.string_msg_error_update_ver, 0);
        return false;
    }

    @Override
    public void onSdkInit(@NonNull Context context)  {

        UserManager.getInstance();
        // The four config bean classes are checked together under the same "common" group.
        ConfigManager.getInstance().checkVersions(
                "common",
                ViewsConfig.class,
                MediaConfig.class,
                ParamsConfig.class,
                WebConfig.class
        );

        // Runs HeartyCardLoader on an io thread with the input "current"; nothing here waits for
        // the result, so SDK init continues at once.
        Observable.just("current").subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(new HeartyCardLoader())
                .subscribe(new DisposableObserver());

        ObbLoader.downloadObbsSilently("https://poster.example/api/rest/",
                "app_home","app_backgroundcate","app_maskingcate");

        // Push is started with the application context, not the context argument.
        PushManager.getInstance().initPush(getApplicationContext(), new PushMessageHandler());
    }

    @Override
    public void onBaseInit(@NonNull Context context)  {
        ShareManager.setFileProvider(AppContext.getInstance());
        QqPlatform.init("YOUR_QQ_APP_ID");
        WechatPlatform.init("YOUR_WECHAT_APP_ID");
        WeiboPlatform.init("YOUR_WEIBO_APP_KEY","https://api.weibo.com/oauth2/default.html");
        ResourceConfig.setResolver(new UrlResolver("https://poster.example"));
    }

    /**
     * Left empty, so agreeing triggers nothing extra here.
     */
    @Override
    public void onAgreed(@NonNull Context context) {
    }

    @Override
    public void onCacheSize(@NonNull Context context, int size) {
        // The size argument is not read; the same three caches are cleared whatever its value.
        FontCache.clearCache();
        ComponentRegistry.reset();
        SingletonCache.release();
    }

    @Override
    public void onEarlyInit(@NonNull Context context) {
        AppConfigPrefs.getInstance();
        FontCache.getInstance().preload("common");
        // Both stores are pruned with the same argument of 30 on every early init.
        PosterDatabase.getInstance().deleteExpiredWorks(30);
        PosterDatabase.getInstance().deleteExpiredRecycle(30);
    }

    @Override
    public void init() {
        // Clearing happens before super.init() so that a re-run from CrashHandler starts with the
        // font cache, object store and preferences reset.
        FontCache.clearCache();
        ObjectStore.resetAll();
        AppConfigPrefs.reset();
        super.init();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Installed after super.onCreate(), so CrashHandler's previous field captures whatever
        // default handler existed at that point; it then serves every thread without a handler of
        // its own.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
    }

    @Override
    public ImageLoader createResourceCache() {
        // Supplies a FrescoEngine as the app's ImageLoader.
        return new FrescoEngine();
    }

    @Override
    public RetrofitManager.ClientConfig createRepository() {
        // Both arguments are the same REST base address.
        return new DefaultClientConfig("https://poster.example/api/rest/", "https://poster.example/api/rest/");
    }

    @Override
    public void registerBeanTypes(List<KeyedLoader<Integer, Class<? extends BaseBean>>> loaders) {
        // The app's mapper is added before the base class adds its own, so it sits earlier in the
        // list.
        loaders.add(new PosterBeanTypeMapper());
        super.registerBeanTypes(loaders);
    }

    @Override
    public void registerCellTypes(List<KeyedLoader<Integer, Class<? extends ItemCell>>> loaders) {
        // As with bean types, the app's mapper goes into the list ahead of the base class's
        // entries.
        loaders.add(new CellTypeMapper());
        super.registerCellTypes(loaders);
    }

    @Override
    public void registerProviders(List<UrlRouter.CommandHandler> loaders) {
        // Unlike the two methods above, the base class is not called, so UrlRouteHandler is the
        // only handler this method adds.
        loaders.add(new UrlRouteHandler());
    }

    /**
     * Handles uncaught exceptions by showing a toast, asking the top page to reload and re-running
     * init. Exceptions on the main thread are passed to the earlier handler instead of re-running
     * init.
     */
    public static class CrashHandler implements Thread.UncaughtExceptionHandler {

        /**
         * Read once when the handler is constructed, so main-thread crashes go to the handler
         * installed before this one.
         */
        private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

        @Override
        public void uncaughtException(@NonNull Thread thread, @NonNull Throwable throwable) {
            // The toast is posted to the main handler rather than shown directly, because the
            // crashing thread may not be the main one.
            TaskExecutor.getInstance().getMainHandler().post(() -> AlertHelper.showToastRes(R.string.string_exception_exit_msg));

            try {
                // Any exception while finding or reloading the top page is swallowed so the rest
                // of the handling still runs.
                Activity activity = getInstance2().getLifecycleHelper().getActivityTracker().getTopActivity();
                if (activity != null && activity instanceof PageCallback) {
                    ((PageCallback) activity).onReload();
                }
            } catch (Exception ignored) {
            }

            // The main looper is dead after a main-thread crash, so once the page has been asked to
            // reload, the exception goes on to the earlier handler.
            if (thread == Looper.getMainLooper().getThread() && previous != null) {
                previous.uncaughtException(thread, throwable);
                return;
            }
            // Reached for crashes off the main thread, or when there was no earlier handler; init
            // clears its caches and then re-runs the base init.
            App.getInstance2().init();
        }
    }

}
