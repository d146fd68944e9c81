/*
 * Drives paged loading of a list for one request path, keeping the page number, the
 * server-returned base, hasMore and a loading flag between calls. refresh resets that state and
 * requests page 0, while loadNext requests the stored page. load either reads the application's
 * page cache on a background task and then continues on the main thread, or calls the subclass's
 * fetchRemote. LoadCallback routes a response into handleResult or deliverError, which advance the
 * state, store successful pages in the page cache and report to the DataLoaderListener.
 */
package data.loader;

import android.widget.Toast;

import app.core.AppContext;
import app.cache.TaskExecutor;
import app.cache.state.StateHandler;
import app.net.observer.WeakRefObserver;

import cn.quavatro.core.BaseApplication;
import cn.quavatro.core.bean.ResultItemsModel;

import io.reactivex.annotations.NonNull;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 和服务器分页请求对应
 */
public abstract class DataLoader implements StateHandler {

    /**
     * Request path stored by refresh; reload and loadNext reuse it, and it is included in the
     * saved state.
     */
    private String path=null;
    /**
     * Next page to request; it starts at 0 on refresh and is incremented once per result with code
     * 0, whether that result came from the cache or the network.
     */
    private int page = 0;
    /**
     * Value returned in each successful result and passed back with the next page request; refresh
     * clears it.
     */
    private String base = "";
    /**
     * Serves three roles: a value above 10 makes load consult the page cache first, any positive
     * value makes successful pages get stored, and exactly 1 also enables the cache fallback on
     * errors and a fixed storage duration.
     */
    private int cacheMode = 1;
    private int order = 0;
    /**
     * Cleared by a code-1 result or by a result whose hasData flag is false; while it is false,
     * only a refresh can load again.
     */
    private boolean hasMore = true;
    private String params = "";
    /**
     * Set before a request starts and cleared by handleResult, deliverError and refresh, so a
     * second load while it is set is rejected with a toast.
     */
    private boolean loading = false;
    private DataLoaderListener listener;

    public DataLoader() {
        this(null);
    }

    public DataLoader(DataLoaderListener listener) {
        this.listener = listener;
        this.loading = false;
    }

    /**
     * 载入远程数据
     */
    public abstract void fetchRemote(final boolean refresh, final String path, final int page, String base, boolean useCache, final int order, String params);

    /**
     * 获取缓存的key
     */
    private String cacheKey(final String key, final int page, String base, boolean useCache, final int order, String params) {
        // Joins every request parameter, e.g. key "news", page 2, base "", useCache true, order 0
        // and params "a=1" give "news_2__true_0_a=1".
        return String.format("%s_%d_%s_%b_%d_%s", key, page, base, useCache, order, params);
    }

    /**
     * 载入数据
     */
    public void load(final String key, boolean refresh, final int page, String base, boolean useCache, int cacheDuration, int order, String params) {
        if (!refresh && !hasMore) {//如果不是下拉刷新，并且没有更多数据，则终止上拉加载更多
            if (null != listener) {
                listener.onEmpty(key, refresh);
            }
            return;
        }
        if (loading) {//正在加载中,请耐心等待
            Toast.makeText(AppContext.getContext(), "数据正在加载中,请勿频繁操作!", Toast.LENGTH_SHORT).show();
            return;
        }
        // Set before branching, so the guard above also covers the background cache read; it stays
        // set until a result or an error is handled.
        loading = true;
        // 读取缓存
        if (cacheDuration > 10) {
            // Only a cacheDuration above 10 takes this branch, so with the default cacheMode of 1
            // load goes straight to fetchRemote; loadCached returns to the main thread before
            // calling back.
            TaskExecutor.getInstance().runInBackground(() -> loadCached(key, page, base, useCache, order, params, refresh));
        } else {
            // 远程读取
            fetchRemote(refresh, key, page, base, useCache, order, params);
        }
    }

    /**
     * 读取缓存（任务队列中操作）
     */
    private void loadCached(final String key, final int page, String base, boolean useCache, final int order, String params, boolean refresh) {
        // A cache miss or a failed read yields null, which falls back to fetchRemote with the same
        // parameters, so loading stays set until that request finishes.
        final ResultItemsModel model = readCache(key, page, base, useCache, order, params);
        TaskExecutor.getInstance().runOnMain(() -> {
            if (model != null) {
                handleResult(key, refresh, page, base, useCache, order, params, model);
            } else {
                fetchRemote(refresh, key, page, base, useCache, order, params);
            }
        });
    }

    /**
     * 读取缓存
     */
    private ResultItemsModel readCache(final String key, final int page, String base, boolean useCache, final int order, String params) {
        ResultItemsModel model = null;
        try {
            // The key must be built from the same values that handleResult used when storing; any
            // exception, including a failed cast, is treated as a miss.
            model = (ResultItemsModel) BaseApplication.getInstance().getPageCache().get(cacheKey(key, page, base, useCache, order, params));
        } catch (Exception e) {
        }
        return model;
    }

    /**
     * 保存状态
     */
    @Override
    public boolean onSaveState(HashMap<String, Serializable> map) {
        // Stores the pagination state under fixed keys that onRestoreState reads back; loading and
        // the listener are not saved.
        map.put("data_loader_page", page);
        map.put("data_loader_has", hasMore);
        map.put("data_loader_path", path);
        map.put("data_loader_order", order);
        map.put("data_loader_cache", cacheMode);
        map.put("data_loader_base", base);
        map.put("data_loader_params", params);
        return true;
    }

    /**
     * 恢复对象
     */
    @Override
    public void onRestoreState(HashMap<String, Serializable> map) throws Exception {
        // Every key written by onSaveState must be present, because a missing page, hasMore, order
        // or cacheMode entry fails on unboxing and the exception propagates to the caller.
        this.page = (int) map.get("data_loader_page");
        this.hasMore = (boolean) map.get("data_loader_has");
        this.path = (String) map.get("data_loader_path");
        this.order=(int) map.get("data_loader_order");
        this.cacheMode=(int) map.get("data_loader_cache");
        this.base=(String) map.get("data_loader_base");
        this.params=(String) map.get("data_loader_params");
    }

    /**
     * 处理内部缓存错误
     */
    private void handleError(String key, final boolean refresh, final int page, String base, final boolean useCache, final int order, String params, int code, String msg) {
        // Runs on the background task started by deliverError; a cached copy of the failed page is
        // delivered as a normal result, which advances page, and only when there is none is
        // onError reported on the main thread.
        final ResultItemsModel model = readCache(key, page, base, useCache, order, params);
        TaskExecutor.getInstance().runOnMain(() -> {
            if (model != null) {
                handleResult(key, refresh, page, base, useCache, order, params, model);
            } else if (listener != null) {
                listener.onError(key, refresh, code, msg);
            }
        });
    }

    /**
     * 获取监听器
     */
    public DataLoaderListener getListener() {
        return listener;
    }

    /**
     * 是否还有数据
     */
    public boolean hasMore() {
        return hasMore;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * 处理错误
     */
    public final void deliverError(final String key, final boolean refresh, final int page, final String base, final boolean useCache, final int order, final String params, int code, String msg) {
        // Cleared first so that the listener can start a new load from inside onError.
        loading = false;
        // Only cacheMode 1 falls back to cached data; every other mode reports the error at once.
        if (cacheMode == 1) {
            TaskExecutor.getInstance().runInBackground(() -> handleError(key, refresh, page, base, useCache, order, params, code, msg));
        } else {
            if (null != listener) {
                listener.onError(key, refresh, code, msg);
            }
        }
    }

    /**
     * 发送处理结果
     */
    public final void handleResult(final String key, final boolean refresh, final int page, String base, final boolean useCache, final int order, String params, final ResultItemsModel data) {
        loading = false;
        // A null result becomes error code -1, which also clears loading and may still be answered
        // from the cache.
        if (null == data) {
            deliverError(key, refresh, page, base, useCache, order, params, -1, "未知错误，数据加载失败！");
            return;
        } else if (data.getCode() == 0) {
            // Code 0 means success: the returned base and hasData flag drive the next loadNext
            // call, and page advances by one, e.g. from 0 to 1 after the first page.
            this.base = data.getBase();
            this.hasMore = data.isHasData();
            ++this.page;
            if (listener != null) {
                //如果是第一页,返回扩展信息
                if (refresh && data.getExtend() != null && data.getExtend().isValid()) {
                    listener.onExtend(key, data.getExtend());
                }
                // A page with a non-empty header list or non-empty data counts as data; when both
                // are empty or null, onEmpty is reported instead, while hasMore still takes the
                // value from the result.
                if ((data.getHeader() != null && data.getHeader().size() > 0) || (data.getData() != null && data.getData().size() > 0)) {
                    listener.onData(key, refresh, hasMore, data.getHeader(), data.getData());
                } else {
                    listener.onEmpty(key, refresh);
                }
            }
            // Stores under the key built from the request's own page and base parameters rather
            // than the updated fields, so a later readCache for the same request finds it;
            // cacheMode 1 stores with 24×3600×10 = 864000, and any other positive mode is used as
            // the duration itself.
            if (this.cacheMode > 0) {
                BaseApplication.getInstance().getPageCache().put(cacheKey(key, page, base, useCache, order, params),
                        data, (this.cacheMode == 1 ? 24L * 3600L * 10L : this.cacheMode));
            }
        } else if (data.getCode() == 1) {
            // Code 1 means the server has nothing more, so later loadNext calls report onEmpty
            // without a request until the next refresh.
            hasMore = false;
            if (listener != null) {
                listener.onEmpty(key, refresh);
            }
        } else {
            //失败的情况
            if (null != listener) {
                // Any other code is passed through with the server's message, and neither page nor
                // hasMore changes.
                listener.onError(key, refresh, data.getCode(), data.getMsg());
            }
        }
    }

    /**
     * 销毁对象
     */
    public void detach() {
        // Results that arrive after detach still update page, hasMore and the cache, but they
        // reach no listener.
        this.listener = null;
    }

    /**
     * 重新加载数据
     */
    public final void reload(boolean useCache) {
        // Restarts from page 0 with the stored path, cache mode, order and params; only useCache
        // can be changed.
        refresh(this.path, useCache, this.cacheMode, this.order, this.params);
    }

    /**
     * 载入数据
     */
    public final void refresh(String path, boolean useCache, int cacheMode, int order, String params) {
        // Resets all pagination state, including loading, so a refresh is never rejected by the
        // loading guard or by hasMore being false.
        this.base = "";
        this.path = path;
        this.page = 0;
        this.hasMore = true;
        this.cacheMode = cacheMode;
        this.order = order;
        this.params = params;
        this.loading = false;
        this.load(path, true, 0, this.base, useCache, cacheMode, order, params);
    }

    /**
     * 加载下一页数据
     */
    public final void loadNext() {
        // Always passes false for useCache, so the cache keys of later pages differ from that of a
        // first page refreshed with useCache true.
        load(path, false, page, base, false, cacheMode, order, params);
    }

    /**
     * 设置数据监听器
     */
    public void setListener(DataLoaderListener listener) {
        this.listener = listener;
    }

    /**
     * 回调监听器，数据载入完成或者载入失败
     */
    public static class LoadCallback extends WeakRefObserver<DataLoader, ResultItemsModel> {

        /**
         * These fields record the request so that the response is handed back with the exact
         * values used to build its cache key.
         */
        public final boolean refresh;
        public final String key;
        public final int page;
        public final String base;
        public final boolean useCache;
        public final int order;
        public final String params;

        public LoadCallback(final DataLoader target, final boolean refresh, final String key, final int page, final String base, final boolean useCache, final int order, final String params) {
            super(target);
            this.refresh = refresh;
            this.key = key;
            this.page = page;
            this.base = base;
            this.useCache = useCache;
            this.order = order;
            this.params = params;
        }

        public void cancel() {
            dispose();
            clearRef();
        }

        /**
         * 数据载入完成,便渲染界面
         */
        @Override
        public void onRefNext(@NonNull final DataLoader loader, final ResultItemsModel data) {
            // A null data here is turned into an error by handleResult.
            loader.handleResult(this.key, this.refresh, this.page, this.base, this.useCache, this.order, this.params, data);
        }

        /**
         * 数据载入失败，需要隐藏或者显示加载失败的提示
         */
        @Override
        public void onRefError(@NonNull final DataLoader loader, final Throwable e) {
            // 数据载入失败
            loader.deliverError(this.key, this.refresh, this.page, this.base, this.useCache, this.order, this.params, -1, "连接服务器出错...");
        }
    }
}
