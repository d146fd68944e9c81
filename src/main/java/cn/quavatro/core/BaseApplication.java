/*
 * Base Application that publishes itself as a static instance in onCreate and hands start-up to an
 * AppStarter helper. It answers top-activity and context lookups through that helper's activity
 * tracker. A page cache and an image loader are built lazily and dropped on memory trim, so later
 * getters rebuild them. Subclasses supply the network client config, the image loader and command
 * handlers, and may add bean and cell type mappers or change URL opening.
 */
package cn.quavatro.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import app.core.AppStarter;
import app.adapter.BeanTypeMapper;
import app.adapter.CellTypeMapper;
import app.cache.CacheStore;
import app.data.KeyedLoader;
import app.image.ImageLoader;
import app.network.RetrofitManager.ClientConfig;
import app.cache.api.Cache;
import app.cache.impl.DiskCache;
import app.cache.impl.MemoryCache;
import app.router.UrlRouter.CommandHandler;
import app.device.util.StorageDirs;

import cn.quavatro.core.bean.BaseBean;
import cn.quavatro.core.component.web.ui.CustomWebActivity;
import cn.quavatro.core.widget.adapter.cell.ItemCell;

import java.util.List;

public abstract class BaseApplication extends Application implements AppStarter.InitCallback {
    /**
     * Set in onCreate, so it stays null until the framework has created the application.
     */
    public static BaseApplication instance;

    public static BaseApplication getInstance() {
        return instance;
    }

    private final AppStarter lifecycleHelper = new AppStarter(this);
    private ImageLoader resourceCache;
    private Cache pageCache;
    @Override
    public void init() {
        // Called through AppStarter.InitCallback, and the work is passed back to the same helper
        // that attachApplication received.
        lifecycleHelper.initApp(this);
    }

    public Activity getTopActivity() {
        return getLifecycleHelper().getActivityTracker().getTopActivity();
    }
    public Context getCurrentContext() {
        Context context = getTopActivity();
        // Falls back to the application context when the tracker reports no activity, so the
        // result is never null once the app exists.
        return context == null ? getApplicationContext() : context;
    }

    public FragmentActivity getTopFragmentActivity() {
        Activity context = getTopActivity();
        // Returns null both when there is no top activity and when it is a plain Activity.
        return context != null && context instanceof FragmentActivity ? (FragmentActivity) context : null;
    }
    public AppStarter getLifecycleHelper() {
        return lifecycleHelper;
    }

    public Cache getPageCache() {
        // Locking on this matches onTrimMemory, so a trim cannot clear the cache while it is being
        // created or handed out.
        synchronized (this) {
            if (pageCache == null) {
                pageCache = createPageCache();
            }
            return pageCache;
        }
    }

    public long getCacheSize() {
        // A fresh DiskCache is built over the StorageDirs cache directory on every call, so this
        // measures that directory and not the current page cache.
        DiskCache disk = new DiskCache(CacheStore.getByClass(StorageDirs.class).getCacheDir(getApplicationContext()));
        return disk.size();
    }
    public ImageLoader getResourceCache() {
        // Created on first use and rebuilt after onTrimMemory has released it.
        if (resourceCache == null) {
            resourceCache = createResourceCache();
        }
        return resourceCache;
    }
    public String getPushTopic(String bizName) {
        return "mipush_"+getPackageName()+"_default";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is published before attachApplication, so code run by the helper can
        // already reach getInstance.
        instance = this;
        lifecycleHelper.attachApplication(this);
    }



    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Each cache is released and nulled, so the next getter builds a new one instead of
        // returning a released object.
        if (resourceCache != null) {
            resourceCache.release();
            resourceCache = null;
        }
        synchronized (this) {
            if (pageCache != null) {
                pageCache.clear();
                pageCache = null;
            }
        }
        lifecycleHelper.initCoreIfVersion(this, level);
    }


    /**
     * 测试当前域名
     */
    public boolean isOwnDomainUrl(String url) {
        // The url's host matches the domain itself or any of its subdomains; a null url or host
        // returns false.
        String host = url == null ? null : Uri.parse(url).getHost();
        // For example "m.appdomain.example" matches, while "fakeappdomain.example" does not,
        // because the suffix must start with a dot.
        return host != null && (host.equals("appdomain.example") || host.endsWith(".appdomain.example"));
    }

    /**
     * 资源刷新
     */
    public void refreshCache() {
        // Goes through getPageCache, so a page cache is created first if a trim has dropped it.
        getPageCache().evict(true);
    }

    public Cache createPageCache() {
        // Overridable default: a MemoryCache layered over a DiskCache.
        return new MemoryCache(10, new DiskCache(null));
    }
    public abstract ClientConfig createRepository();
    public abstract ImageLoader createResourceCache();
    public abstract void registerProviders(List<CommandHandler> list);

    public void registerBeanTypes(List<KeyedLoader<Integer, Class<? extends BaseBean>>> list) {
        list.add(new BeanTypeMapper());
    }

    public void registerCellTypes(List<KeyedLoader<Integer, Class<? extends ItemCell>>> list) {
        list.add(new CellTypeMapper());
    }

    public boolean openUrl(Context context, String url, boolean isIntent) {
        // Only a true flag opens the URL in CustomWebActivity, and the returned flag tells the
        // caller whether it was handled.
        if (isIntent) CustomWebActivity.start(context, url);
        return isIntent;
    }

    @Override
    public boolean shouldInit() {
        return true;
    }
}
