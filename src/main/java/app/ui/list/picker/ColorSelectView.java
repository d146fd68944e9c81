/*
 * Runs a color grid inside a CustomRecyclerView. The constructor builds a ColorSelectAdapter and a
 * 7-column grid whose span sizes come from that adapter, and it stores a ColorChangeListener.
 * Clicks reach onItemClick2 only after addItemClickListener registers this view. There they are
 * dispatched by the type of the clicked element: the "brands" title toggles edit mode, Integer
 * entries select or report a color, and ColorItem entries select a color or, in edit mode, report
 * a brand. After a selection, rows past the last visible position are marked changed, and reset
 * unhooks the RecyclerView and clears the adapter's colors.
 */
package app.ui.list.picker;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cache.CacheStore;
import app.device.util.ClickFilter;
import app.drawing.editor.menu.PanelResetHelper;

import cn.quavatro.core.widget.CustomRecyclerView;

import com.fenlazo.module.drawing.adapter.ColorSelectAdapter;

import java.lang.ref.WeakReference;

public class ColorSelectView extends PanelResetHelper implements CustomRecyclerView.OnItemClickListener {
    private final ColorSelectAdapter adapter;
    private CustomRecyclerView recyclerView;
    private ColorGridLayoutManager layoutManager;
    private ColorChangeListener listener;

    public ColorSelectView(CustomRecyclerView recyclerView, int maxBrands, ColorChangeListener listener) {
        if (recyclerView == null) {
            throw new RuntimeException("CustomRecyclerView 不能为 null！");
        }
        this.recyclerView = recyclerView;
        this.adapter = new ColorSelectAdapter(maxBrands);
        // The layout manager is kept in a field because every selection path reads its last
        // visible position.
        this.recyclerView.setLayoutManager(layoutManager = new ColorGridLayoutManager(recyclerView.getContext(), adapter));
        this.recyclerView.setAdapter(this.adapter);
        this.listener = listener;
    }


    @Override
    public void reset() {
        // Listener, adapter and layout manager are detached from the view before the references
        // are dropped.
        if (recyclerView != null) {
            recyclerView.setOnItemClickListener(null);
            recyclerView.setAdapter(null);
            recyclerView.setLayoutManager(null);
        }
        recyclerView = null;
        layoutManager = null;
        if (adapter != null) {
            // Colors are cleared first and saveColors is called afterwards, in that order.
            adapter.clearColors();
            adapter.saveColors();
        }
        this.listener = null;
    }

    @Override
    public void onItemClick2(RecyclerView parent, View v, RecyclerView.ViewHolder item, int position, float x, float y) {
        Object element = adapter.getItem(position);
        if (element == null) return;
        // The title only reacts when the tap's x and y fall inside its title view, as checked by
        // ClickFilter.
        if (item instanceof ColorSelectAdapter.TitleViewHolder && "brands".equals(element)) {
            if (CacheStore.getByClass(ClickFilter.class).isPointInView(((ColorSelectAdapter.TitleViewHolder) item).titleView, x, y)) {
                adapter.toggleEditMode();
            }
        } else if (element instanceof Integer) {
            // An Integer 0 at position 0 reports state "" and index -1. At any other position it
            // first leaves edit mode and reports "brands" with index -1. Both report the current
            // selected color.
            if (((Integer) element).intValue() == 0) {
                if (position != 0) {
                    adapter.setEditMode(false);
                }
                if (listener != null) {
                    listener.onColorSelected(position == 0 ? "" : "brands", -1, adapter.getSelectedColor());
                }
            } else {
                adapter.setSelectedColor((Integer) element);
                if (listener != null) {
                    listener.onColorChanged((Integer) element);
                }
                // Only rows after the visible area are notified. Example: last visible 13 gives
                // firstPos 14 and notifies 14 to the end. When no row is visible,
                // findLastVisibleItemPosition returns -1, so firstPos is 0 and the call is
                // skipped, as it is for firstPos 1.
                int firstPos = layoutManager.findLastVisibleItemPosition() + 1;
                if (firstPos > 1) {
                    adapter.notifyItemRangeChanged(firstPos, adapter.getItemCount() - firstPos);
                }
            }
        } else if (element instanceof ColorSelectAdapter.ColorItem) {
            // In edit mode a tap on a brand color leaves edit mode and reports its brand index and
            // color without selecting it.
            if (adapter.isEditMode()) {
                adapter.setEditMode(false);
                if (listener != null) {
                    listener.onColorSelected("brands", adapter.indexOfBrand((ColorSelectAdapter.ColorItem) element), ((ColorSelectAdapter.ColorItem) element).color);
                }
            } else {
                adapter.setSelectedColor(((ColorSelectAdapter.ColorItem) element).color);
                if (listener != null) {
                    listener.onColorChanged(((ColorSelectAdapter.ColorItem) element).color);
                }
                int firstPos = layoutManager.findLastVisibleItemPosition() + 1;
                if (firstPos > 1) {
                    adapter.notifyItemRangeChanged(firstPos, adapter.getItemCount() - firstPos);
                }
            }
        }
    }

    /**
     * The constructor does not register this view, so clicks are ignored until
     * addItemClickListener is called.
     */
    public void removeItemClickListener() {
        recyclerView.setOnItemClickListener(null);
    }
    public void addItemClickListener(){
        recyclerView.setOnItemClickListener(this);
    }

    public void setSelectedColor(int index, int color) {
        // A negative index adds the color as a new brand and selects it. A color of 0 removes the
        // brand at index without changing the selection or notifying rows. Any other color
        // replaces that brand and selects it.
        if (index < 0) {
            adapter.addBrandColor(color);
            adapter.setSelectedColor(color);
            int firstPos = layoutManager.findLastVisibleItemPosition() + 1;
            if (firstPos > 1) {
                adapter.notifyItemRangeChanged(firstPos, adapter.getItemCount() - firstPos);
            }
        } else if (color == 0) {
            adapter.removeBrandAt(index);
        } else {
            adapter.replaceBrandColor(index, color);
            adapter.setSelectedColor(color);
            int firstPos = layoutManager.findLastVisibleItemPosition() + 1;
            if (firstPos > 1) {
                adapter.notifyItemRangeChanged(firstPos, adapter.getItemCount() - firstPos);
            }
        }
    }

    public void selectColor(int color) {
        adapter.setSelectedColor(color);
        int firstPos = layoutManager.findLastVisibleItemPosition() + 1;
        if (firstPos > 1) {
            adapter.notifyItemRangeChanged(firstPos, adapter.getItemCount() - firstPos);
        }
    }

    public void setOnColorListener(ColorChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onItemLongClick2(RecyclerView parent, View v, RecyclerView.ViewHolder item, int position, float x, float y) {
        // Long clicks are never consumed.
        return false;
    }

    /**
     * onColorChanged reports a plain selection; onColorSelected reports a state string ("" or
     * "brands"), a brand index or -1, and a color.
     */
    public interface ColorChangeListener {
        void onColorChanged(int color);

        void onColorSelected(String state,int index, int color);
    }

    /**
     * Seven spans per row; how many each item takes is asked from the adapter.
     */
    public static class ColorGridLayoutManager extends GridLayoutManager {
        public ColorGridLayoutManager(Context context, ColorSelectAdapter adapter) {
            super(context, 7);
            setSpanSizeLookup(new ColorSpanSizeLookup(adapter));
        }

        @Override
        public void collectAdjacentPrefetchPositions(int dx, int dy, RecyclerView.State state, LayoutPrefetchRegistry layoutPrefetchRegistry) {
            try {
                super.collectAdjacentPrefetchPositions(dx, dy, state, layoutPrefetchRegistry);
            } catch (IllegalArgumentException ignored) {
                // 忽略预取位置计算时的参数异常
            }
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            // An IndexOutOfBoundsException during layout is printed and not rethrown.
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }

        public static class ColorSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
            /**
             * Held weakly so the lookup does not keep the adapter alive; once it is collected
             * every item spans 1 column.
             */
            public final WeakReference<ColorSelectAdapter> adapterRef;

            public ColorSpanSizeLookup(ColorSelectAdapter adapter) {
                adapterRef = new WeakReference<>(adapter);
            }

            @Override
            public int getSpanSize(int position) {
                ColorSelectAdapter adapter = adapterRef == null ? null : adapterRef.get();
                return adapter == null ? 1 : adapter.getSpanSize(position);
            }
        }

    }
}
