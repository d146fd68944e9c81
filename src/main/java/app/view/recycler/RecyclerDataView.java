/*
 * Shows loaded list data in a RecyclerView through one cell adapter split into header, data and
 * footer groups. createContentView builds the adapter, registers cell types, picks a layout
 * manager and attaches both. bindData then fills the groups, and setStatus keeps a single footer
 * item in step with the loading state. The other overrides check for a missing adapter and do
 * nothing or return defaults, so calls made before the view exists give empty results.
 */
package app.view.recycler;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.core.bean.common.FooterBean;
import cn.quavatro.core.bean.view.DataViewBean;
import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.core.widget.adapter.recycler.GodCellRecyclerAdapter;
import cn.quavatro.core.widget.adapter.recycler.manager.CellGridLayoutManager;
import cn.quavatro.core.widget.adapter.recycler.manager.CellLinearLayoutManager;
import cn.quavatro.core.widget.adapter.recycler.manager.CellStaggeredGridLayoutManager;
import cn.quavatro.core.widget.status.layout.StatusRefreshLayout;

import data.loader.DataLoader;
import app.dataview.holder.DataViewHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecyclerDataView extends DataViewHolder<RecyclerView> {
    public GodCellRecyclerAdapter adapter;

    public RecyclerDataView(DataViewBean bean, StatusRefreshLayout view, DataLoader dataLoader) {
        super(bean, view, dataLoader);
    }

    @Override
    public void onRestoreState(HashMap<String, Serializable> outState) throws Exception {
        super.onRestoreState(outState);
        if(null != adapter){
            adapter.onRestoreState(outState);
        }
    }

    @Override
    public Object getItem2(int position) {
        return null==adapter?null:adapter.getItem(position);
    }

    @Override
    public int getItemCount() {
        return null==adapter?0:adapter.getItemCount();
    }

    @Override
    public boolean onSaveState(HashMap<String, Serializable> states) {
        super.onSaveState(states);
        // Returns false when there is no adapter, even though the base state was still saved.
        return null==adapter ? false :adapter.onSaveState(states);
    }

    @Override
    public void bindData(boolean fresh, List header, List datas) {
        if (null == adapter) return;
        // A fresh load replaces the header and data groups, a null list leaving that group
        // unchanged, and redraws everything; a later page is appended to the data group only.
        if (fresh) {
            if (null != header) adapter.setGroupData("header", header);
            if (null != datas) adapter.setGroupData("data", datas);
            adapter.notifyDataSetChanged();
        } else {
            adapter.addItems("data", datas, true);
        }
    }

    @Override
    public void scrollToTop() {
        contentView.scrollToPosition(0);
    }

    @Override
    public void setStatus(int status) {
        if (!dataBean.isLoadmodeEnable() || null==adapter ) return;

        final int size=adapter.getOrCreateGroup("footer").size();
        final ArrayList<Object> groups=adapter.getOrCreateGroup("footer");
        // The footer's last item counts as the current footer only if it is a FooterBean; anything
        // else is treated as no footer.
        FooterBean first=size>0&&(groups.get(size-1) instanceof FooterBean)
                ?(FooterBean) groups.get(size-1)
                :null;
        // Status 1 adds a footer with empty text, or switches an existing footer to that status
        // and clears its text.
        if( 1==status){
            if(null==first){
                first=new FooterBean(status,"");
                adapter.addItem("footer",first,true);
            }else if(first.getStatus()!=status){
                first.setStatus(status);
                first.setMsg("");
                // The footer group is registered last, so its last item sits at the adapter's
                // final position.
                adapter.notifyItemChanged(adapter.getItemCount()-1);
            }
        }else if( 2==status){
            // Status 2 shows the bean's no-data text in the footer, or removes the footer when
            // that text is empty.
            if(TextUtils.isEmpty(dataBean.getNodataText())){
                if(null!=first){
                    adapter.removeGroupItem("footer",size-1,true);
                }
            }else if(null==first){
                first=new FooterBean(status,dataBean.getNodataText());
                adapter.addItem("footer",first,true);
            }else if(first.getStatus()!=status){
                first.setStatus(status);
                first.setMsg(dataBean.getNodataText());
                adapter.notifyItemChanged(adapter.getItemCount()-1);
            }
        }else{
            // Any other status removes the footer if there is one.
            if(null==first){
                return;
            }
            adapter.removeGroupItem("footer",size-1,true);
        }
    }

    @Override
    public void release2() {
        if(null!=adapter){
            adapter.clearCells();
        }
        super.release2();
    }

    /**
     * The adapter must be set beforehand, since span checking is toggled on it. One span or fewer
     * gives a linear list; with spans 3, a staggered layout gets span checking switched on,
     * otherwise a grid that receives the adapter is built.
     */
    public RecyclerView.LayoutManager createLayoutManager(Context context, int spans, boolean staggered){
        RecyclerView.LayoutManager manager;
        adapter.setCheckSpan(false);
        if(spans<=1){
            manager=new CellLinearLayoutManager(context);
        }else if(staggered){
            manager=new CellStaggeredGridLayoutManager(spans, CellStaggeredGridLayoutManager.VERTICAL);
            adapter.setCheckSpan(true);
        }else {
            manager=new CellGridLayoutManager(context,spans,adapter);
        }
        return manager;
    }

    public GodCellRecyclerAdapter getAdapter() {
        return adapter;
    }

    @Override
    public RecyclerView createContentView(ViewGroup parent, DataViewBean bean) {
        adapter =new GodCellRecyclerAdapter(new String[]{
                "header",
                "data",
                "footer",
        });
        final CustomRecyclerView view=new CustomRecyclerView(parent.getContext());
        // Only positive ids from the bean are registered as cell types; configureAdapter then adds
        // its fixed types before the layout manager is built.
        int[] cids=bean.getCids();
        if(null!=cids){
            for(int cid:cids){
                if (cid>0){
                    adapter.addCellByType(cid);
                }
            }
        }
        configureAdapter(adapter);
        view.setLayoutManager(createLayoutManager(view.getContext(),bean.getSpanNum(),bean.isStaggered()));
        view.setAdapter(adapter);
        return view;
    }

    public void configureAdapter(GodCellRecyclerAdapter adapter){
        adapter.addCellByType(100000);
        adapter.addCellByType(9);
    }
}
