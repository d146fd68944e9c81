/*
 * Drives application startup and teardown around an InitCallback supplied by the host.
 * attachApplication attaches the context, registers the ActivityTracker, and in the main process
 * restores consent and night mode, pre-initializes Umeng and runs base init. It then queues early
 * init, and if consent was already stored it runs the agreed callback and queues SDK init.
 * onPermissionAgreed persists consent and takes that same agreed and SDK path. initCore releases
 * the cached singletons so the next getInstance call rebuilds them, and initApp also finishes
 * every activity.
 */
package app.core;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;

import app.ad.AdManager;
import app.cache.ActivityTracker;
import app.cache.CacheStore;
import app.cache.ConfigManager;
import app.cache.DialogManager;
import app.cache.MemoryCache;
import app.cache.TaskExecutor;
import app.cache.state.StateStorage;
import app.data.user.UserManager;
import app.file.DeviceUtils;
import app.list.cell.ItemCellFactory;
import app.log.Logger;
import app.splash.SplashManager;
import cn.quavatro.core.BaseApplication;
import cn.quavatro.core.bean.user.UserToken;

import com.umeng.commonsdk.UMConfigure;

import data.cache.CacheDatabase;

public class AppStarter {

    /**
     * Hooks called at fixed points. onBaseInit runs on the main thread during attach. onEarlyInit
     * and onSdkInit run on the TaskExecutor thread. onAgreed runs on the thread that reports
     * consent. onCacheSize runs at the start of initCore.
     */
    public interface InitCallback {
        void onSdkInit(@NonNull Context context);

        void onBaseInit(@NonNull Context context);

        void onCacheSize(@NonNull Context context, int size);

        void onEarlyInit(@NonNull Context context);

        void onAgreed(@NonNull Context context);

        void init();

        boolean shouldInit();
    }

    private final ActivityTracker activityTracker = new ActivityTracker();
    private final InitCallback callback;
    private boolean permissionAgreed;

    public AppStarter(InitCallback callback) {
        this.callback = callback;
    }

    public final void attachApplication(@NonNull Application application) {
        // Must come first, because getPrefs and the other singletons read the context from
        // AppContext.
        AppContext.attach(application);
        application.registerActivityLifecycleCallbacks(activityTracker);
        final String processName = DeviceUtils.getCurrentProcessName(application);
        // The main process is the one whose name equals the package name. Every other process
        // takes the WebView branch below.
        if (application.getPackageName().equals(processName)) {
            Logger.setEnabled(BaseApplication.getInstance().shouldInit());
            SharedPreferences preferences = getPrefs();
            // Stored by onPermissionAgreed, so once the user has agreed, later launches start the
            // SDKs here.
            permissionAgreed = preferences.getBoolean("agree_permission", false);
            AppCompatDelegate.setDefaultNightMode(preferences.getInt("night_mode", AppCompatDelegate.MODE_NIGHT_NO));
            UMConfigure.preInit(application.getApplicationContext(), null, null);
            UMConfigure.setProcessEvent(true);
            callBaseInit(application);
            // Both tasks share the single TaskExecutor thread, so early init always finishes
            // before the SDK init queued after it starts.
            TaskExecutor.getInstance().runInBackground(() -> initEarly(application));
            if (permissionAgreed) {
                callAgreed(application);
                TaskExecutor.getInstance().runInBackground(() -> initSdkLate(application));
            }
        } else {
            // Secondary processes need their own WebView data directory
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && processName != null) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
    }

    private void initEarly(Application application){
        callEarlyInit(application);
    }

    private void initSdkLate(Application application){
        initSdk(application);
    }

    private void initSdkFromConsent(Context context){
        initSdk(context);
    }

    public ActivityTracker getActivityTracker() {
        return activityTracker;
    }

    public SharedPreferences getPrefs(){
        return AppContext.getContext().getSharedPreferences("application_info", Context.MODE_PRIVATE);
    }

    public UserToken getUserToken() {
        return UserManager.getInstance().getToken();
    }

    public boolean isPermissionAgreed() {
        return permissionAgreed;
    }

    /**
     * The host callback runs first, then splash data is fetched and the Umeng SDK is fully
     * initialized.
     */
    public void initSdk(@NonNull Context context) {
        final InitCallback callback = this.callback;
        if (callback != null) {
            callback.onSdkInit(context);
        }
        SplashManager.fetchSplashs();
        UMConfigure.init(context.getApplicationContext(),
                UMConfigure.DEVICE_TYPE_PHONE, null);
        UMConfigure.setLogEnabled(BaseApplication.getInstance().shouldInit());
    }

    public void callEarlyInit(@NonNull Context context) {
        final InitCallback callback = this.callback;
        if (callback != null) {
            callback.onEarlyInit(context);
        }
    }


    public void callBaseInit(@NonNull Context context) {
        final InitCallback callback = this.callback;
        if (callback != null) {
            callback.onBaseInit(context);
        }
    }

    public void callAgreed(@NonNull Context context) {
        final InitCallback callback = this.callback;
        if (callback != null) {
            callback.onAgreed(context);
        }
    }

    public void initApp(@NonNull Application application) {
        // The cache size passed here is 80. Singletons are released before activities are
        // finished, and AppContext is released last.
        initCore(application, 80);
        AdManager.release();
        StateStorage.clearAllStates();
        activityTracker.finishAll();
        AppContext.release();
    }

    public void initCore(@NonNull Context context, int cacheSize){
        final InitCallback callback = this.callback;
        if (callback != null) {
            callback.onCacheSize(context, cacheSize);
        }
        // Sticky events and EventBus caches are cleared together with the singletons so nothing
        // from the previous state is delivered after a rebuild.
        org.greenrobot.eventbus.EventBus.getDefault().removeAllStickyEvents();
        org.greenrobot.eventbus.EventBus.clearCaches();
        DialogManager.release();
        ItemCellFactory.reset();
        StateStorage.release();
        CacheDatabase.releaseInstance();
        CacheStore.releaseInstance();
        // Tasks already queued still run after shutdown. The next getInstance creates a new
        // executor.
        TaskExecutor.shutdownInstance();
        ConfigManager.clearInstance();
        MemoryCache.release();
    }

    public void initCoreIfVersion(@NonNull Application application, int cacheSize) {
        // Values below 20 do nothing; for example, 10 skips the reset while 20 runs it.
        if (cacheSize >= 20) {
            initCore(application, cacheSize);
        }
    }

    public void setNightMode(int mode){
        AppCompatDelegate.setDefaultNightMode(mode);
        // Persisted so attachApplication restores the mode on the next launch. It defaults to
        // MODE_NIGHT_NO.
        getPrefs().edit().putInt("night_mode", mode).apply();
    }

    public final void onPermissionAgreed(Context context) {
        // The flag is set and persisted before the callbacks run, so isPermissionAgreed is already
        // true inside onAgreed and the next launch starts the SDKs during attach.
        permissionAgreed = true;
        getPrefs().edit().putBoolean("agree_permission", true).apply();
        callAgreed(context);
        TaskExecutor.getInstance().runInBackground(() -> initSdkFromConsent(context));
    }

}
