/*
 * Shows a poster category as a row: a title above a horizontal list of posters. Each holder owns
 * its own adapter, and every list shares this cell as its click listener. Because the listener is
 * shared, bindData stores the category id and title as tags on the list, and the click handler
 * reads them back. Tapping a poster opens the editor for it; tapping a position with no poster
 * opens the category's full list.
 */
package com.fenlazo.module.cell.poster;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.core.bean.view.DataViewBean;
import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.core.widget.adapter.cell.ItemCell;
import cn.quavatro.core.widget.adapter.recycler.manager.CellLinearLayoutManager;

import com.fenlazo.R;
import com.fenlazo.module.bean.PosterBean;
import com.fenlazo.module.bean.PosterBucketBean;
import com.fenlazo.module.bean.PosterSource;
import com.fenlazo.ui.adapter.ItemPosterBucketAdapter;
import com.fenlazo.ui.common.CommonDataViewActivity;
import com.fenlazo.ui.drawing.DrawingEditerActivity;

import app.cache.CacheStore;
import app.device.util.ClickFilter;

public class PosterBucketItemCell extends ItemCell<PosterBucketBean,PosterBucketItemCell.ViewHolder> implements CustomRecyclerView.OnItemClickListener {

    /**
     * Holds the row's title, more and list views; the list is configured once here and its
     * contents are swapped on each bind.
     */
    public static class ViewHolder extends ItemCell.ViewHolder{
        public TextView titleView;
        public TextView moreView;
        public CustomRecyclerView recyclerView;

        public ViewHolder(View itemView) {
            super(itemView);
            moreView = itemView.findViewById(R.id.more);
            titleView = itemView.findViewById(R.id.title);
            recyclerView = itemView.findViewById(R.id.recycler);
            // A horizontal, non-reversed linear layout, with a fresh adapter for each holder so
            // that rows never share item lists.
            recyclerView.setLayoutManager(new CellLinearLayoutManager(recyclerView.getContext(), RecyclerView.HORIZONTAL, false));
            recyclerView.setAdapter(new ItemPosterBucketAdapter());
        }

    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        ViewHolder viewHolder = new ViewHolder(ViewHolder.inflateView(parent, R.layout.cell_item_poster_bucket_view));
        // The same cell instance listens on every row's list, so the handler cannot keep per-row
        // state in fields and uses the list's tags instead.
        viewHolder.recyclerView.setOnItemClickListener(this);
        return viewHolder;
    }

    @Override
    public void bindData(ViewHolder viewHolder, PosterBucketBean posterBucketBean, int position) {
        // An invalid bean returns before anything is set, so a reused holder keeps the previous
        // row's title, tags and posters.
        if(!posterBucketBean.isValid()){
            return;
        }
        viewHolder.titleView.setText(""+posterBucketBean.getTitle());
        // The tags are stored as strings ("" + value), so a null id or title becomes "null". The
        // item list is replaced after the tags are set.
        viewHolder.recyclerView.setTag(R.id.data,""+posterBucketBean.getId());
        viewHolder.recyclerView.setTag(R.id.title,""+posterBucketBean.getTitle());
        ((ItemPosterBucketAdapter)viewHolder.recyclerView.getAdapter()).replaceItems(posterBucketBean.getDatas());
    }

    @Override
    public void onItemClick2(RecyclerView recyclerView, View child, RecyclerView.ViewHolder vh, final int position, float x, float y) {
        // Clicks that the shared ClickFilter flags as repeats under the "poster_bucket" key are
        // dropped before any screen is opened.
        if(CacheStore.getByClass(ClickFilter.class).isRepeatClick("poster_bucket")){
            return;
        }
        // Items come from the adapter of the list that was clicked, which is the adapter this
        // row's bind filled.
        PosterBean posterBean = ((ItemPosterBucketAdapter) recyclerView.getAdapter()).getItem(position);
        if(posterBean == null){
            // no poster at this position: open the full category list
            DataViewBean dataView = new DataViewBean("bucket", ""+recyclerView.getTag(R.id.title), "app/lists/poster_category?id="+recyclerView.getTag(R.id.data), new int[]{101}, false, true, false, 2, true, "暂无更多海报", "我是有底线的哦", 600);
            CommonDataViewActivity.start(child.getContext(),""+recyclerView.getTag(R.id.title),dataView);
        }else {
            // Opens the editor on a poster source built from the clicked poster's type, id and
            // md5.
            DrawingEditerActivity.launchIntent(
                    child.getContext(),
                    new DrawingEditerActivity.Builder(child.getContext())
                            .setSource(new PosterSource(posterBean.getType(),posterBean.getId(),posterBean.getMd5()))
                            .build()
            );
        }
    }

    @Override
    public boolean onItemLongClick2(RecyclerView recyclerView, View view, RecyclerView.ViewHolder vh, int position, float x, float y) {
        // Long presses are not consumed, so they fall through to other handling.
        return false;
    }
}
