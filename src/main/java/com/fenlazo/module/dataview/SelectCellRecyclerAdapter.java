/*
 * Adds a multi-select mode to a cell-based RecyclerView adapter and keeps the selected adapter
 * positions in a list. Selection counts only while select mode is on: isSelected and
 * getSelectedCount ignore the list otherwise, and entering the mode clears it. onBindViewHolder
 * pushes the mode and selected flag to each row before the cell binds its data. The mode and
 * positions are saved and restored with the adapter state under two fixed keys.
 */
package com.fenlazo.module.dataview;

import android.view.View;

import androidx.annotation.NonNull;

import cn.quavatro.core.widget.adapter.cell.ItemCell;
import cn.quavatro.core.widget.adapter.recycler.GodCellRecyclerAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class SelectCellRecyclerAdapter extends GodCellRecyclerAdapter {

    /**
     * Holds adapter positions, not item identities, and stays unordered until getSelectedIndexes
     * sorts it.
     */
    private final ArrayList<Integer> selectedIndexes = new ArrayList<>();
    private boolean selectMode;

    public SelectCellRecyclerAdapter(String... registers) {
        super(registers);
        selectMode = false;
    }

    public void clearSelection() {
        selectedIndexes.clear();
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        // Returns 0 outside select mode even when selectAll or setItemSelected have filled the
        // list.
        return selectMode ? selectedIndexes.size() : 0;
    }

    public List<Integer> getSelectedIndexes() {
        // Sorts in place and returns the live list, so any change a caller makes alters the
        // adapter's selection.
        Collections.sort(selectedIndexes);
        return selectedIndexes;
    }

    public boolean isSelected(int position) {
        // Linear search, so each check costs time in proportion to the number of selected
        // positions.
        return selectMode && selectedIndexes.indexOf(position) >= 0;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    public void selectAll() {
        selectedIndexes.clear();
        // Adds every position from 0 to getItemCount() - 1, for example 0 to 4 for five items,
        // without changing the mode.
        for (int a = 0, l = getItemCount(); a < l; a++) {
            selectedIndexes.add(a);
        }
        notifyDataSetChanged();
    }

    public void setItemSelected(int postion, boolean selected) {
        // No notify is sent, so rows already bound keep their old look until they are rebound.
        updateItemSelected(postion, selected, false);
    }

    public void updateItemSelected(int position, boolean selected, boolean notify) {
        // In select mode, it adds or removes only on a real change, so a repeated call with the
        // same flag does nothing.
        if (selected && !isSelected(position)) {
            selectedIndexes.add(position);
            if (notify) {
                notifyItemChanged(position);
            }
        } else if (!selected && isSelected(position)) {
            // The Integer cast picks remove(Object), which removes the value (for example position
            // 5) and not the element at index 5.
            selectedIndexes.remove((Integer) position);
            if (notify) {
                notifyItemChanged(position);
            }
        }
    }

    public void setSelectMode(boolean enter) {
        // Returns when the mode is unchanged, which avoids a redundant full refresh.
        if (this.selectMode == enter) {
            return;
        }
        this.selectMode = enter;

        if (enter) {
            // Entering clears old positions. Leaving keeps them, but they are ignored until the
            // next entry clears them.
            selectedIndexes.clear();
        }

        notifyDataSetChanged();
    }

    @Override
    public void onRestoreState(HashMap<String, Serializable> data) throws Exception {
        // Clearing first keeps positions from before the restore out of the list.
        selectedIndexes.clear();
        // A missing or wrongly typed entry throws, and the exception goes to the caller. The keys
        // must match onSaveState.
        selectMode = (boolean) data.get("select_recycler_adapter_mode");
        selectedIndexes.addAll((ArrayList<Integer>) data.get("select_recycler_adapter_indexs"));
        super.onRestoreState(data);
    }

    @Override
    public void clearCells() {
        // Positions mean nothing once the cells are gone, so the list is cleared before the
        // superclass removes them.
        selectedIndexes.clear();
        super.clearCells();
    }

    @Override
    public void onBindViewHolder(@NonNull ItemCell.ViewHolder holder, int position) {
        // Outside select mode, selected stays false, so select-aware rows receive (false, false).
        boolean selected = false;
        if (selectMode) {
            selected = isSelected(position);
            holder.itemView.setSelected(selected);
        }

        if (holder instanceof SelectViewHolder) {
            ((SelectViewHolder) holder).updateSelectState(selectMode, selected);
        }

        // Selection state is applied before the superclass binds the cell data.
        super.onBindViewHolder(holder, position);
    }

    @Override
    public boolean onSaveState(HashMap<String, Serializable> map) {
        map.put("select_recycler_adapter_mode", selectMode);
        // The list itself is stored, not a copy, and ArrayList is Serializable. These keys must
        // match onRestoreState.
        map.put("select_recycler_adapter_indexs", selectedIndexes);
        return super.onSaveState(map);
    }

    /**
     * Rows that need selection feedback extend this. Other holders are bound without it.
     */
    public static abstract class SelectViewHolder extends ItemCell.ViewHolder {

        public SelectViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public abstract void updateSelectState(boolean mode, boolean select);

    }

}
