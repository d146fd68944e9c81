/*
 * Adds multi-select to SimpleRecyclerAdapter by keeping selected row positions in a list.
 * Selection counts only while select mode is on: isSelected and getSelectedCount report nothing
 * otherwise, and entering the mode clears old picks. Binding passes the mode and the row's state
 * to bindItem and mirrors the state on the item view.
 */
package cn.quavatro.core.widget.adapter.recycler;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * RecyclerView多选适配方式；所有数据都在列表上；匹配SimpleRecyclerAdapter；
 */
public abstract class SimpleSelectRecyclerAdapter<T, VH extends RecyclerView.ViewHolder>
        extends  SimpleRecyclerAdapter<T, VH>  {

    private boolean selectMode = false;
    /**
     * Stored as positions, not items, so they are not shifted when rows are inserted or removed.
     */
    private final ArrayList<Integer> selectedPositions = new ArrayList<>();

    @Override
    public void clearItems() {
        this.selectedPositions.clear();
        super.clearItems();
    }

    public void clearSelection() {
        this.selectedPositions.clear();
        this.notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return this.selectMode ? this.selectedPositions.size() :0;
    }

    public  List<Integer> getSelectedPositions() {
        // Sorts in place and returns the live list, so callers see and can change the adapter's
        // own state.
        Collections.sort(this.selectedPositions);
        return this.selectedPositions;
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        boolean select = isSelected(position);
        if(selectMode){
            holder.itemView.setSelected(select);
        }
        T item = this.getItem(position);
        this.bindItem(holder, item, position,this.selectMode, select);
    }

    public boolean isSelected(int position) {
        return selectMode && selectedPositions.indexOf(position) >= 0;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    abstract public void bindItem(@NonNull VH holder,
                                  T item, int position,
                                  boolean selectMode,
                                  boolean selected);
    public  void selectAll() {
        this.selectedPositions.clear();
        int count = this.getItemCount();
        // Marks every current row from 0 to getItemCount()-1, whether or not select mode is on.
        for ( int i = 0; i < count; i++){
            this.selectedPositions.add(i);
        }
        this.notifyDataSetChanged();
    }

    public void setSelected(int position, boolean select) {
        this.updateSelection(position,select,false);
    }

    public  void updateSelection(int position, boolean select, boolean notify) {
        if(select && !this.isSelected(position)){
            this.selectedPositions.add(position);
            if(notify){
                this.notifyItemChanged(position);
            }
        }else if(!select && this.isSelected(position)){
            // Integer.valueOf makes this remove by value, while remove(int) would take an index.
            // Example: with [5, 2], removing position 2 deletes the element 2, not a third entry.
            this.selectedPositions.remove(Integer.valueOf(position));
            if(notify){
                this.notifyItemChanged(position);
            }
        }
    }

    public void setSelectMode(boolean selectMode) {
        if(this.selectMode == selectMode) return;
        this.selectMode = selectMode;
        // Leaving the mode keeps the stored positions, but isSelected hides them, and entering the
        // mode again clears them.
        if(this.selectMode){
           this.selectedPositions.clear();
        }
        this.notifyDataSetChanged();
    }

    @Override
    @NonNull
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return null;
    }
}
