/*
 * Shows a data view as a RecyclerView driven by a SelectCellRecyclerAdapter with header, data and
 * footer groups. createContentView builds the adapter, registers the cell types and picks a layout
 * manager; bindData then fills the groups, and setStatus keeps one status footer at the end. Save
 * and restore forward to the adapter after the base class, and release clears the cells before it.
 * The create_poster page event opens a drawing size dialog, and every other event goes to the base
 * class.
 */
package app.list;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import cn.quavatro.core.bean.common.FooterBean;
import cn.quavatro.core.bean.view.DataViewBean;
import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.core.widget.adapter.recycler.GodCellRecyclerAdapter;
import cn.quavatro.core.widget.adapter.recycler.manager.CellGridLayoutManager;
import cn.quavatro.core.widget.adapter.recycler.manager.CellLinearLayoutManager;
import cn.quavatro.core.widget.adapter.recycler.manager.CellStaggeredGridLayoutManager;
import cn.quavatro.core.widget.status.layout.StatusRefreshLayout;

import com.fenlazo.App;
import com.fenlazo.R;
import com.fenlazo.module.dataview.SelectCellRecyclerAdapter;
import com.fenlazo.module.drawing.dialog.DrawingSizeDialogFragment;

import app.cache.CacheStore;
import app.cache3.PosterMenuHandler;
import app.device.util.ClickFilter;
import app.dataview.holder.DataViewHolder;
import app.file.DeviceUtils;
import app.util.AlertHelper;
import app.widget.view.SwitchablePage;
import data.loader.DataLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PosterListController extends DataViewHolder<RecyclerView> {

    /**
     * Stays null until createContentView runs, which is why the other methods check it before use.
     */
    public SelectCellRecyclerAdapter adapter;

    public PosterListController(DataViewBean viewBean, StatusRefreshLayout refreshLayout, DataLoader dataLoader) {
        super(viewBean, refreshLayout, dataLoader);
    }

    /**
     * A single column gives a linear list; more columns give either a staggered grid with span
     * checking on, or a regular grid that is handed the adapter. Span checking is reset first so
     * only the staggered case leaves it on; for example, spanNum 3 with staggered false yields a
     * 3-column CellGridLayoutManager.
     */
    private RecyclerView.LayoutManager createLayoutManager(Context context, int spanNum, boolean staggered) {
        adapter.setCheckSpan(false);
        RecyclerView.LayoutManager manager;
        if (spanNum <= 1) {
            manager = new CellLinearLayoutManager(context);
        } else if (staggered) {
            manager = new CellStaggeredGridLayoutManager(spanNum, StaggeredGridLayoutManager.VERTICAL);
            adapter.setCheckSpan(true);
        } else {
            manager = new CellGridLayoutManager(context, spanNum, adapter);
        }
        return manager;
    }

    /**
     * Tries compat first, using an activity's support manager or a fragment's child or parent
     * manager, then the context if it is an activity; null when neither works.
     */
    private FragmentManager getFragmentManager(Object compat, Context context, boolean isChild) {
        if (compat != null) {
            if (compat instanceof FragmentActivity) {
                return ((FragmentActivity) compat).getSupportFragmentManager();
            } else if (compat instanceof Fragment) {
                return isChild ? ((Fragment) compat).getChildFragmentManager() : ((Fragment) compat).getFragmentManager();
            }
        }
        if (context != null && context instanceof FragmentActivity) {
            return ((FragmentActivity) context).getSupportFragmentManager();
        }
        return null;
    }

    @Override
    public void onPageEvent(SwitchablePage compat, String event, String data) {
        // The fast-click filter runs before any event check, so a dropped click never reaches the
        // base class handler either.
        if (CacheStore.getByClass(ClickFilter.class).isFastClick()) return;
        if ("create_poster".equals(event)) {
            // isChild only matters when compat is a Fragment; the content view's context is the
            // fallback when the top activity yields no manager.
            FragmentManager fragmentManager = getFragmentManager(App.getInstance2().getTopFragmentActivity(), contentView.getContext(), false);
            if (fragmentManager == null) {
                AlertHelper.showWarningRes(null, R.string.string_msg_page_ui_error, 0);
            } else {
                new DrawingSizeDialogFragment().showSized(fragmentManager, 0, 0, new PosterMenuHandler.ContextSizeListener(contentView.getContext()));
            }
        } else {
            super.onPageEvent(compat, event, data);
        }
    }

    @Override
    public void onRestoreState(HashMap<String, Serializable> state) throws Exception {
        super.onRestoreState(state);
        if (adapter != null) adapter.onRestoreState(state);
    }

    @Override
    public Object getItem2(int position) {
        return adapter == null ? null : adapter.getItem(position);
    }

    @Override
    public int getItemCount() {
        return adapter == null ? 0 : adapter.getItemCount();
    }

    @Override
    public boolean onSaveState(HashMap<String, Serializable> state) {
        super.onSaveState(state);
        // The base class result is ignored; true only when the adapter exists and its own save
        // returns true.
        return adapter != null && adapter.onSaveState(state);
    }

    @Override
    public void bindData(boolean reload, List header, List data) {
        if (adapter == null) return;
        // A reload replaces the header and data groups, keeping any group whose new list is null,
        // and redraws everything; otherwise the data items are appended. The footer group is left
        // alone in both cases.
        if (reload) {
            if (header != null) adapter.setGroupData("header", header);
            if (data != null) adapter.setGroupData("data", data);
            adapter.notifyDataSetChanged();
        } else {
            adapter.addItems("data", data, true);
        }
    }

    @Override
    public void scrollToTop() {
        contentView.scrollToPosition(0);
    }

    @Override
    public void setStatus(int status) {
        if (adapter == null) return;
        // Only the last item of the footer group counts as the status footer, and only when it is
        // a FooterBean.
        int footerSize = adapter.getOrCreateGroup("footer").size();
        FooterBean footerBean = null;
        ArrayList adapterDatas = adapter.getOrCreateGroup("footer");
        if (footerSize > 0 && adapterDatas.get(footerSize - 1) instanceof FooterBean) {
            footerBean = (FooterBean) adapterDatas.get(footerSize - 1);
        }

        // Status 1 shows a footer with no message, status 2 shows the no-data text, and any other
        // status removes the footer. An existing footer is updated in place: going from status 1
        // to 2 sets the new status and text, then refreshes the adapter's last row.
        if (1 == status) {
            if (footerBean == null) {
                footerBean = new FooterBean(status, "");
                adapter.addItem("footer", footerBean, true);
            } else if (footerBean.getStatus() != status) {
                footerBean.setStatus(status);
                footerBean.setMsg("");
                adapter.notifyItemChanged(adapter.getItemCount() - 1);
            }
        } else if (2 == status) {
            //没有数据，不显示提示
            if (TextUtils.isEmpty(dataBean.getNodataText())) {
                if (footerBean != null) {
                    adapter.removeGroupItem("footer", footerSize - 1, true);
                }
                return;
            }
            if (footerBean == null) {
                footerBean = new FooterBean(status, dataBean.getNodataText());
                adapter.addItem("footer", footerBean, true);
            } else if (footerBean.getStatus() != status) {
                footerBean.setStatus(status);
                footerBean.setMsg(dataBean.getNodataText());
                adapter.notifyItemChanged(adapter.getItemCount() - 1);
            }
        } else {
            if (footerBean != null) {
                adapter.removeGroupItem("footer", footerSize - 1, true);
            }
        }
    }

    @Override
    public void release2() {
        if (adapter != null) {
            adapter.clearCells();
        }
        super.release2();
    }

    public SelectCellRecyclerAdapter getAdapter() {
        return adapter;
    }

    @Override
    public RecyclerView createContentView(ViewGroup parent, DataViewBean dataViewBean) {
        // setStatus refreshes adapter.getItemCount() - 1 as the footer row, which matches the
        // footer group being named last here.
        adapter = new SelectCellRecyclerAdapter("header", "data", "footer");
        CustomRecyclerView recyclerView = new CustomRecyclerView(parent.getContext());
        int pp = DeviceUtils.dpToPx(6f);
        // 6 dp padding on every side, with clipToPadding off, lets items scroll through the
        // padding area instead of being cut off at its edge.
        recyclerView.setPadding(pp, pp, pp, pp);
        recyclerView.setClipToPadding(false);
        // 添加Cell
        int[] cids = dataViewBean.getCids();
        if (cids != null) {
            for (int cid : cids) {
                // Only positive cell type ids are registered; a null cids array adds no cell types
                // from the bean.
                if (cid > 0) adapter.addCellByType(cid);
            }
        }
        // Runs before the layout manager is built and before the adapter is attached, so its
        // default cell types are registered first; subclasses can override it to change them.
        configureAdapter(recyclerView, adapter);
        // The adapter must already exist here because createLayoutManager sets its span checking.
        recyclerView.setLayoutManager(createLayoutManager(recyclerView.getContext(), dataViewBean.getSpanNum(), dataViewBean.isStaggered()));
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    public void configureAdapter(CustomRecyclerView recyclerView, GodCellRecyclerAdapter cellAdapter) {
        // 添加默认的Cell类型
        cellAdapter.addCellByType(100000);
        cellAdapter.addCellByType(9);
    }

    public void reload2() {
        // Empties the adapter before asking the base class to load again, so createContentView
        // must have run first.
        adapter.clearData(true);
        reload();
    }
}
