/*
 * Binds a DataLoader to a list-like content view inside a StatusRefreshLayout, and turns loader
 * results into status pages, pull-to-refresh state and load-more paging. The constructor asks the
 * subclass for the content view, wires the back-to-top and load-more helper, and registers this
 * holder as the loader's listener and as the layout's refresh and page-event listener. Loads start
 * from reload, onRefresh or onLoadMore and go through loadData, either to the optional
 * DataViewCallback or straight to the loader. Results come back through onData, onEmpty or
 * onError, each of which first forwards to the optional external listener. Subclasses supply the
 * view, the item count, data binding and the setStatus handling.
 */
package app.dataview.holder;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.core.AppContext;
import app.cache.state.StateHandler;
import data.loader.DataLoader;
import data.loader.DataLoaderListener;
import app.file.DeviceUtils;
import app.widget.view.SwitchablePage;
import app.widget.view.ViewContainer.ViewEventListener;
import app.ui.status.StatusPage;

import cn.quavatro.core.bean.view.DataViewBean;
import cn.quavatro.core.helper.LoadmodeHelper;
import cn.quavatro.core.widget.refresh.CustomRefreshLayout;
import cn.quavatro.core.widget.status.layout.StatusRefreshLayout;
import cn.quavatro.dataview.R;
import cn.quavatro.dataview.holder.BackTopLoadmodeHelper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public abstract class DataViewHolder<V extends View> implements LoadmodeHelper.OnLoadMoreListener, ViewEventListener, View.OnClickListener, DataLoaderListener, CustomRefreshLayout.OnRefreshListener, StateHandler {

    /**
     * Created once by createContentView during construction, given the id R.id.content and placed
     * inside refreshLayout.
     */
    public final V contentView;
    public final DataViewBean dataBean;
    public final StatusRefreshLayout refreshLayout;
    public final BackTopLoadmodeHelper loadmodeHelper;
    public final DataLoader dataLoader;
    /**
     * When set, loadData hands both refresh and next-page loads to it instead of calling the
     * loader; release2 clears it.
     */
    public DataViewCallback callback;
    /**
     * Gets every loader result before this holder handles it; release2 clears it.
     */
    public DataLoaderListener listener;

    /**
     * Throws RuntimeException when wrapper, bean or loader is null, the bean is not valid, or
     * createContentView returns null. Because createContentView runs inside this constructor, an
     * override runs before the subclass's own field initialisers.
     */
    public DataViewHolder(DataViewBean bean, StatusRefreshLayout wrapper, DataLoader loader) {
        //构造参数必须指定
        if (null == wrapper || null == bean || !bean.isValid() || null == loader) {
            throw new RuntimeException("DataViewHolder 构造失败，请检测mDataViewBean及StatusRefreshLayout");
        }
        this.refreshLayout = wrapper;
        this.dataLoader = loader;
        this.dataBean = bean;

        //创建列表画面内容
        contentView = createContentView(wrapper, bean);
        if (null == contentView) {
            throw new RuntimeException("DataViewHolder 构造失败，请检测onCreateContentView");
        }
        //列表视图，统一设置id
        contentView.setId(R.id.content);
        //设置列表视图
        wrapper.setContentView(contentView);
        //设置返回顶部按钮
        View backTopView = wrapper.findViewById(R.id.id_list_scroll_top_arraw);
        // The back-top arrow starts hidden; when the bean disables to-top the local is nulled, so
        // the helper gets no view and the arrow never gets this click listener.
        if (null != backTopView) {
            backTopView.setVisibility(View.GONE);
            if (!bean.isToTopEnable()) {
                backTopView = null;
            } else {
                backTopView.setOnClickListener(this);
            }
        }
        //初始化滚动监听
        int preload = 5;
        if (contentView instanceof RecyclerView) {
            preload = DeviceUtils.dpToPx(360.0F);
        } else if (contentView instanceof GridView) {
            preload = bean.getSpanNum() * 5;
        }
        loadmodeHelper = new BackTopLoadmodeHelper(backTopView, preload, this);
        loadmodeHelper.attachTo(this.contentView);
        // Load-more starts off; only onData with next true and a bean that allows it, or
        // onRestoreState, turns it back on.
        loadmodeHelper.setEnabled(false);
        // Loader results now arrive at onData, onEmpty, onError and onExtend here, not at the
        // external listener directly.
        dataLoader.setListener(this);

        //设置使用下拉刷新
        refreshLayout.setRefreshEnabled(bean.isRefreshEnable());
        //允许下拉刷新事件
        refreshLayout.setRefreshListener(this);
        refreshLayout.setEventListener(this);
    }

    //创建画面内容解析必须的view
    public abstract V createContentView(ViewGroup parent, DataViewBean bean);

    public abstract Object getItem2(int position);

    public abstract int getItemCount();

    public abstract void bindData(boolean refresh, List data, List data2);

    public abstract void setStatus(int status);

    public abstract void scrollToTop();

    @Override
    public void onPageEvent(SwitchablePage switchablePage, String event, String data) {
        // Only "reload" is handled, which is the event the empty and error StatusPage buttons emit
        // by default.
        if ("reload".equals(event)) {
            reload();
        }
    }

    @Override
    public void onEmpty(String path, boolean refresh) {
        if (null != listener) {
            listener.onEmpty(path, refresh);
        }
        if (getItemCount() < 1) {
            Bundle args = new Bundle();
            args.putString("text", dataBean.getEmptyText());
            refreshLayout.switchPage(StatusPage.STATE_EMPTY, args);
            refreshLayout.setRefreshEnabled(dataBean.isRefreshEnable());
            setStatus(0);
        } else {
            //清空刷新状态
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            refreshLayout.selectPage(null);
            setStatus(2);
        }
        loadmodeHelper.setEnabled(false);
        loadmodeHelper.resetLoading();
    }

    @Override
    public void onError(String path, boolean refresh, int status, String message) {
        if (null != listener) {
            listener.onError(path, refresh, status, message);
        }
        if (getItemCount() < 1) {
            Bundle args = new Bundle();
            args.putString("text", message);
            refreshLayout.switchPage(StatusPage.STATE_ERROR, args);
            refreshLayout.setRefreshEnabled(false);
            loadmodeHelper.setEnabled(false);
        } else {
            Toast.makeText(AppContext.getContext(), message + "", Toast.LENGTH_SHORT).show();
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            refreshLayout.selectPage(null);
        }
        setStatus(3);
        loadmodeHelper.resetLoading();
    }

    @Override
    public void onData(String path, boolean refresh, boolean next, List data, List data2) {
        if (null != listener) {
            listener.onData(path, refresh, next, data, data2);
        }
        if (refresh && (null == data2 || data2.size() < 1) && (null == data || data.size() < 1)) {
            //加载了空数据
            onEmpty(path, refresh);
            return;
        }
        //正常情况下的加载没有更多数据提示
        setStatus(next ? 0 : 2);
        //刷新时隐藏状态页
        if (refresh) {
            refreshLayout.selectPage(null);
        }
        refreshLayout.setRefreshEnabled(dataBean.isRefreshEnable());
        //设置加载状态
        loadmodeHelper.setEnabled(next ? dataBean.isLoadmodeEnable() : false);
        //更新列表数据
        bindData(refresh, data, data2);
        // Reset after binding, so the helper can fire the next load-more once the new rows are
        // scrolled.
        loadmodeHelper.resetLoading();

        //如果完成了下拉刷新
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onExtend(String type, Object data) {
        if (null != listener) {
            listener.onExtend(type, data);
        }
        if (null != callback) {
            callback.onEvent(type, data);
        }
    }

    @Override
    public void onLoadMore() {
        // Load-more is ignored while a pull-to-refresh runs; resetting the helper lets a later
        // scroll fire it again.
        if (null != refreshLayout && refreshLayout.isRefreshing()) {
            //下拉刷新正在执行刷新过程中，不需要处理加载更多的事件
            if (null != loadmodeHelper) {
                loadmodeHelper.resetLoading();
            }
            return;
        }
        setStatus(1);
        loadData(false, false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_list_scroll_top_arraw) {
            scrollToTop();
            if (null != callback) {
                callback.onScrollTopClicked();
            }
        }
    }

    /**
     * Pull-gesture path: this refresh passes mayCache false, unlike reload.
     */
    @Override
    public void onRefresh() {
        setStatus(0);
        loadData(true, false);
    }

    /**
     * Shows the layout's refresh spinner when rows exist, otherwise the loading page, then
     * refreshes with mayCache true.
     */
    public void reload() {
        setStatus(0);
        if (getItemCount() > 0) {
            refreshLayout.setRefreshing(true);
        } else {
            refreshLayout.selectPage(StatusPage.STATE_LOADING);
        }
        loadData(true, true);
    }

    //加载数据
    public void loadData(boolean refresh, boolean mayCache) {
        if (refresh) {
            if (null != callback) {
                callback.onLoad(dataLoader, dataBean.getPath(), mayCache, dataBean.getCacheMode(), 0, null);
            } else {
                dataLoader.refresh(dataBean.getPath(), mayCache, dataBean.getCacheMode(), 0, null);
            }
        } else {
            if (null != callback) {
                callback.onCancelLoad(dataLoader);
            } else {
                dataLoader.loadNext();
            }
        }
    }

    public V getContentView() {
        return contentView;
    }

    public DataLoader getDataLoader() {
        return dataLoader;
    }

    /**
     * Undoes the constructor's wiring to the loader, the helper and the layout, and drops callback
     * and listener.
     */
    public void release2() {
        dataLoader.detach();
        loadmodeHelper.detachFrom(this.contentView);
        refreshLayout.release();
        callback = null;
        this.listener = null;
    }

    public void setCallback(DataViewCallback callback) {
        this.callback = callback;
    }

    public void setListener(DataLoaderListener listener) {
        this.listener = listener;
    }

    public LoadmodeHelper getLoadmodeHelper() {
        return loadmodeHelper;
    }

    public DataLoaderListener getListener() {
        return listener;
    }

    @Override
    public void onRestoreState(HashMap<String, Serializable> state) throws Exception {
        loadmodeHelper.setEnabled((Boolean) state.get("enableLoadMore"));
        refreshLayout.setRefreshEnabled((Boolean) state.get("enableRefresh"));
        if (dataBean.isToTopEnable() && null != loadmodeHelper.getBackTopView()) {
            byte s = (Byte) state.get("backTopViewStatus");
            loadmodeHelper.getBackTopView().setVisibility(1 == s ? View.VISIBLE : View.GONE);
        }
        dataLoader.onRestoreState(state);
    }

    @Override
    public boolean onSaveState(HashMap<String, Serializable> state) {
        state.put("enableLoadMore", loadmodeHelper.isEnabled());
        state.put("enableRefresh", refreshLayout.isRefreshEnabled());
        state.put("backTopViewStatus", loadmodeHelper.getState());
        return dataLoader.onSaveState(state);
    }

}
