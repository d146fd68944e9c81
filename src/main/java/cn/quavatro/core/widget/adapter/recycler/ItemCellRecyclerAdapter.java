/*
 * Picks an ItemCell for each row and dispatches to it. The cell's index in the list is the view
 * type, and getItemViewType takes the first cell after index 0 whose data class matches the item.
 * Index 0 holds EmptyItemCell, added by the constructor, which creates and binds every unmatched
 * item. A full-span flag is saved with the state, and attach and detach calls are forwarded to
 * holders.
 */
package cn.quavatro.core.widget.adapter.recycler;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import cn.quavatro.core.widget.adapter.cell.ItemCell;

import app.cache.state.StateHandler;
import app.list.cell.EmptyItemCell;
import app.list.cell.ItemCellFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class ItemCellRecyclerAdapter extends RecyclerDataAdapter<ItemCell.ViewHolder> implements StateHandler {

    private boolean checkSpan = false;
    /**
     * Order matters: the index is the view type, and among cells whose data classes overlap, the
     * earlier one wins.
     */
    private final List<ItemCell> cells = new ArrayList<>();

    public ItemCellRecyclerAdapter() {
        super();
        this.addCellByClass(EmptyItemCell.class);
        // RecyclerView waits to restore its layout state until the adapter has items.
        this.setStateRestorationPolicy(StateRestorationPolicy.PREVENT_WHEN_EMPTY);
    }

    public void addCellByType(int type) {
        this.addCell(ItemCellFactory.getInstance().createCell(type));
    }

    public void addCellByClass(Class clazz) {
        this.addCell(ItemCellFactory.getInstance().createCellOf(clazz));
    }

    public void addCell(ItemCell cell) {
        if(cell == null) return;
        for (ItemCell item : this.cells){
            // Keeps one instance per class; a later cell of the same class is ignored.
            if(item.getClass().getName().equals(cell.getClass().getName())){
                return;
            }
        }
        this.cells.add(cell);
    }

    @Override
    public void onRestoreState(HashMap<String, Serializable> oac) throws Exception {
        // Subclasses restore their data before calling this, so the full notify shows it.
        this.checkSpan = (Boolean) oac.get("god_recycler_adapter_check_span");
        this.notifyDataSetChanged();
    }



    @Override
    public boolean onSaveState(HashMap<String, Serializable> oac) {
        oac.put("god_recycler_adapter_check_span",this.checkSpan);
        return true;
    }

    @Override
    public ItemCell.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.cells.get(viewType).createViewHolder(parent);
    }

    @Override
    public int getItemViewType(int position) {
        int cellCount = this.cells.size();
        Object data = this.getItem(position);
        // The loop starts at 1, so the fallback is never chosen by type; null data matches no cell
        // and gets 0.
        for (int i = 1 ; i < cellCount; i++){
            ItemCell cell = this.cells.get(i);
            if(cell == null) continue;
            if (cell.matches(data)) {
                return i;
            }
        }
        return 0;
    }

    public int getSpanSize(int position) {
        ItemCell cell = this.cells.get(this.getItemViewType(position));
        return cell == null ? 1 : cell.getSpanSize();
    }

    @Override
    public void onBindViewHolder(@NonNull ItemCell.ViewHolder holder, int position) {
        int cellCount = this.cells.size();
        Object data = this.getItem(position);
        // Repeats the choice made in getItemViewType, so the holder is bound by the same cell that
        // created it.
        for (int i = 1 ; i < cellCount; i++){
            ItemCell cell = this.cells.get(i);
            if(cell == null) continue;
            if (cell.matches(data)) {
                cell.bind(holder,data,position);
                return;
            }
        }
        ItemCell cell = this.cells.get(0);
        if(cell != null){
            cell.bind(holder,data,position);
        }
    }

    public void clearCells() {
        // Also removes the fallback, so the first cell added afterwards takes index 0.
        this.cells.clear();
    }

    public boolean getCheckSpan() {
        return checkSpan;
    }

    public void setCheckSpan(boolean checkSpan) {
        this.checkSpan = checkSpan;
    }

    @Override
    public void onViewAttachedToWindow(ItemCell.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Under a StaggeredGridLayoutManager, a holder reporting full span is stretched across all
        // spans, but only while checkSpan is on.
        if(checkSpan && holder.isFullSpan()){
            ViewGroup.LayoutParams layoutParams  = holder.itemView.getLayoutParams();
            if(layoutParams != null && layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams spanLayoutParams = (StaggeredGridLayoutManager.LayoutParams)layoutParams;
                spanLayoutParams.setFullSpan(true);
            }
        }
        if(holder != null){
            holder.onAttach();
        }
    }

    @Override
    public void onViewDetachedFromWindow(ItemCell.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if(holder != null){
            holder.onDetach();
        }
    }

}
