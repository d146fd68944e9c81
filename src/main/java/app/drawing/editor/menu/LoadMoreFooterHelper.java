/*
 * Keeps one shared footer row at the end of a RecyclerView adapter and drives paged loading
 * through a DataLoader. The constructors add a FooterItemCell, set the adapter and attach a
 * LoadmodeHelper, which calls onLoadMore to ask the loader for the next page. Loader results come
 * back through onData, onEmpty and onError, which rebuild or patch the adapter's items (optional
 * head items, then rows, then the footer) and switch load-more on or off. Loads do nothing until
 * setPageLoader is called, and onSaveState and onRestoreState pass the load-more flag through the
 * "enableLoadMore" key.
 */
package app.drawing.editor.menu;

import androidx.recyclerview.widget.RecyclerView;

import app.cache.state.StateHandler;
import app.file.DeviceUtils;
import app.widget.view.SwitchablePage;
import app.widget.view.ViewContainer;

import cn.quavatro.core.bean.common.FooterBean;
import cn.quavatro.core.helper.LoadmodeHelper;
import cn.quavatro.core.widget.adapter.recycler.GodSimpleCellRecyclerAdapter;

import com.fenlazo.module.drawing.cell.common.FooterItemCell;

import data.loader.DataLoader;
import data.loader.DataLoaderListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LoadMoreFooterHelper<A extends GodSimpleCellRecyclerAdapter>
        implements LoadmodeHelper.OnLoadMoreListener, DataLoaderListener, ViewContainer.ViewEventListener, StateHandler {
    private final LoadmodeHelper loadModeHelper = new LoadmodeHelper(DeviceUtils.dpToPx(100.0f), this);
    private final FooterBean footerBean = new FooterBean();
    private final A adapter;
    private final RecyclerView recyclerView;
    /**
     * Copy of the head rows that is put back in front of the data whenever the list is rebuilt;
     * null means there are no head rows.
     */
    private final List headItems;
    private DataLoader pageLoader;

    public LoadMoreFooterHelper(RecyclerView recyclerView, A loadMoreAdapter) {
        // A bare null resolves to the List overload, because List is more specific than Object, so
        // headItems stays null.
        this(recyclerView, loadMoreAdapter, null);
    }
    public LoadMoreFooterHelper(RecyclerView recyclerView, A loadMoreAdapter,Object headItem) {
        this.adapter=loadMoreAdapter;
        this.recyclerView = recyclerView;
        // A list is created only for a non-null item; the item itself is added after the adapter
        // and scroll helper are attached.
        this.headItems=headItem==null?null:new ArrayList();
        loadMoreAdapter.addCell(new FooterItemCell(this));
        recyclerView.setAdapter(loadMoreAdapter);
        loadModeHelper.attachTo(recyclerView);
        if(this.headItems!=null){
            this.headItems.add(headItem);
        }
    }
    public LoadMoreFooterHelper(RecyclerView recyclerView, A loadMoreAdapter,List headItems) {
        this.adapter=loadMoreAdapter;
        this.recyclerView = recyclerView;
        // The caller's list is copied, so later changes to it do not change the head rows.
        this.headItems=headItems==null?null:new ArrayList(headItems);
        loadMoreAdapter.addCell(new FooterItemCell(this));
        recyclerView.setAdapter(loadMoreAdapter);
        loadModeHelper.attachTo(recyclerView);
    }

    /**
     * Linear scan for the first FooterBean row; returns -1 when the footer is not in the list.
     * Each call walks the whole adapter.
     */
    private int findFooterIndex(){
        int count=adapter.getItemCount();
        for (int i = 0; i<count; i++) {
            if(adapter.getItem(i) instanceof FooterBean){
                return i;
            }
        }
        return -1;
    }
    @Override
    public void onError(String cell, boolean refresh, int code, String message) {
        // The footer gets code 3 and the message text; string concatenation turns a null message
        // into "null".
        footerBean.set(3, ""+ message);
        // With head items, a failed refresh rebuilds the list as head items plus the footer.
        // Rows that were already loaded are dropped.
        if(refresh && headItems!=null){
            adapter.getItems().clear();
            adapter.getItems().addAll(headItems);
            adapter.getItems().add(footerBean);
            adapter.notifyDataSetChanged();
        }else{
            // Without head items, or on a paging error, loaded rows stay and the footer is
            // appended if missing or redrawn in place.
            int footerIndex=findFooterIndex();
            if(footerIndex<0){
                adapter.addItem(footerBean,true);
            }else{
                adapter.notifyItemChanged(footerIndex);
            }
        }
        loadModeHelper.resetLoading();
    }

    @Override
    public void onExtend(String cell, Object data) {

    }

    @Override
    public void onPageEvent(SwitchablePage relation, String event, String cell) {
        // A "reload" event turns load-more off, shows the footer with code 1 and asks the loader
        // for the next page, keeping the rows already loaded.
        if("reload".equals(event)){
            if(loadModeHelper!=null && adapter!=null){
                loadModeHelper.setEnabled(false);
                footerBean.set(1, "");
                int footerIndex=findFooterIndex();
                if(footerIndex<0){
                    adapter.addItem(footerBean,true);
                }else{
                    adapter.notifyItemChanged(footerIndex);
                }
            }
            if(pageLoader!=null) pageLoader.loadNext();
        }
    }
    @Override
    public void onLoadMore() {
        // Does nothing until setPageLoader has been called.
        if(this.pageLoader!=null){
            this.pageLoader.loadNext();
        }
    }


    /**
     * 调用分页加载的对象
     */
    public void setPageLoader(DataLoader pageLoader) {
        this.pageLoader = pageLoader;
    }

    /**
     * 当前对象被移除时，需要释放列表中注册的事件
     */
    public void release() {
        // The loader is detached first, then the adapter and scroll helper are unhooked, so no
        // more callbacks reach this list.
        if (this.pageLoader != null) {
            this.pageLoader.detach();
        }
        recyclerView.setAdapter(null);
        loadModeHelper.detachFrom(recyclerView);
    }

    /**
     * 按 state 同步加载器、列表和加载更多开关，并移除列表中的底部项
     */
    @Override
    public void onRestoreState(HashMap<String, Serializable> state) throws Exception {
        // The loader is restored before the adapter. Restored items may include a saved footer
        // row, which is removed so the footer only comes back through a later load callback.
        if (pageLoader != null) pageLoader.onRestoreState(state);
        if (adapter != null) {
            adapter.onRestoreState(state);
            int footerIndex=findFooterIndex();
            if(footerIndex>=0){
                adapter.removeItem(footerIndex,false);
            }
        }

        if(loadModeHelper!=null){
            // Reads the same "enableLoadMore" key that onSaveState writes.
            loadModeHelper.setEnabled((Boolean) state.get("enableLoadMore"));
        }
    }

    /**
     * 获取列表适配器
     */
    public A getAdapter() {
        return adapter;
    }

    /**
     * 刷新数据
     */
    public void refreshPage(String type, int category, int page, String size) {
        loadPage(type,category,page,size,true);
    }


    /**
     * 加载分页数据
     */
    public void loadPage(String type, int category, int page, String size, boolean refresh) {
        // Without a loader the list is left untouched.
        if (pageLoader == null) {
            return;
        }
        // Load-more is switched off and the footer set to code 1 before the request; onData,
        // onEmpty or onError later switch it on again or leave it off.
        loadModeHelper.setEnabled(false);
        footerBean.set(1, "");
        // A refresh clears every row, head items included, and shows only the footer; the head
        // rows come back when onData or onEmpty runs with load set.
        if(refresh){
            adapter.getItems().clear();
            adapter.getItems().add(footerBean);
            adapter.notifyDataSetChanged();
        }else{
            int footerIndex=findFooterIndex();
            if(footerIndex<0){
                adapter.addItem(footerBean,true);
            }else{
                adapter.notifyItemChanged(footerIndex);
            }
        }
        // The refresh flag only decides how the list is reset here; the loader always receives
        // false as its second argument.
        pageLoader.refresh(type, false, category, page, size);
    }

    /**
     * 数据加载完成回调
     */
    @Override
    public void onData(String bean, boolean load, boolean nextPage, List onlineList, List data) {
        // Load-more stays on only while the loader reports another page.
        loadModeHelper.setEnabled(nextPage);
        // With load set, the list is replaced by the head rows followed by the new data. Otherwise
        // the footer is removed so new rows append after existing ones. Example: [h, a, b, footer]
        // with data [c] and nextPage true becomes [h, a, b, c, footer]; with nextPage false it
        // ends as [h, a, b, c].
        if (load) {
            if (adapter != null) adapter.getItems().clear();
            if(headItems!=null){
                adapter.getItems().addAll(headItems);
            }
        }else{
            int footerIndex=findFooterIndex();
            if(footerIndex>=0){
                adapter.removeItem(footerIndex,true);
            }
        }

        adapter.addItems(data, true);

        // The footer is added back at the end only when more pages exist.
        if (nextPage) {
            footerBean.set(1, "");
            adapter.addItem(footerBean, true);
        }
        loadModeHelper.resetLoading();
    }


    /**
     * 把列表状态和加载更多开关写入 state
     *
     * @return 加载器的返回值，没有加载器时为 false
     */
    @Override
    public boolean onSaveState(HashMap<String, Serializable> state) {
        // The adapter writes its items first; the method returns whatever the loader returns, or
        // false without a loader.
        if (adapter != null) {
            adapter.onSaveState(state);
        }
        // Stored under "enableLoadMore" for onRestoreState to read back.
        state.put("enableLoadMore",loadModeHelper.isEnabled());
        if (pageLoader != null) return pageLoader.onSaveState(state);
        return false;
    }

    /**
     * 元素为空
     */
    @Override
    public void onEmpty(String type, boolean load) {
        // Load-more is switched off for any empty result.
        loadModeHelper.setEnabled(false);

        int footerIndex=findFooterIndex();
        // An empty load shows the footer with code 2 and the text "No more data~". With head items
        // the list becomes head rows plus the footer. Without them the footer is appended or
        // redrawn and existing rows stay. An empty page while paging just removes the footer.
        if(load){
            footerBean.set(2, "没有更多数据~");
            if(headItems!=null){
                adapter.getItems().clear();
                adapter.getItems().addAll(headItems);
                adapter.getItems().add(footerBean);
                adapter.notifyDataSetChanged();
            }else{
                if(footerIndex<0){
                    adapter.addItem(footerBean,true);
                }else{
                    adapter.notifyItemChanged(footerIndex);
                }
            }
        }else{
            if(footerIndex>=0){
                adapter.removeItem(footerIndex,true);
            }
        }

        loadModeHelper.resetLoading();
    }
}
