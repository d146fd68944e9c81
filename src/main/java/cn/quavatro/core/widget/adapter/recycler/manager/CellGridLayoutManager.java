/*
 * Grid layout manager that sizes each cell from the adapter's span size, scaled so that an adapter
 * value of 300 fills a whole row, and that drops exceptions thrown during prefetch and layout. The
 * constructor installs the nested lookup, which holds the adapter weakly and gives a full row once
 * the adapter is gone.
 */
package cn.quavatro.core.widget.adapter.recycler.manager;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.core.widget.adapter.recycler.ItemCellRecyclerAdapter;

import java.lang.ref.WeakReference;

public class CellGridLayoutManager extends GridLayoutManager {

    public CellGridLayoutManager(Context context, int spanCount, ItemCellRecyclerAdapter adapter) {
        super(context, spanCount);
        setSpanSizeLookup(new GodSpanSizeLookup(adapter,spanCount));
    }

    @Override
    public void collectAdjacentPrefetchPositions(int dx, int dy, RecyclerView.State state, LayoutPrefetchRegistry layoutPrefetchRegistry) {
        // An IllegalArgumentException from the base prefetch is discarded, so that scroll step
        // just registers no prefetch positions.
        try {
            super.collectAdjacentPrefetchPositions(dx, dy, state, layoutPrefetchRegistry);
        }catch (IllegalArgumentException e){}
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // An out-of-range position during layout prints its stack trace and ends the pass without
        // rethrowing.
        try {
            super.onLayoutChildren(recycler, state);
        }catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    public static class GodSpanSizeLookup extends SpanSizeLookup {

        public final WeakReference<ItemCellRecyclerAdapter> adapterRef;
        public final int spanCount;

        public GodSpanSizeLookup(ItemCellRecyclerAdapter adapter,int spanCount) {
            adapterRef = new WeakReference<>(adapter);
            this.spanCount = spanCount;
        }

        @Override
        public int getSpanSize(int position) {
            ItemCellRecyclerAdapter adapter = adapterRef==null?null:adapterRef.get();
            // Adapter sizes use a 300-unit scale: with spanCount 6, a size of 150 gives 150*6/300
            // = 3 spans, half the row. Integer division truncates, so a size of 40 gives 240/300 =
            // 0.
            return adapter==null?spanCount:(adapter.getSpanSize(position)*spanCount/300);
        }
    }

}
