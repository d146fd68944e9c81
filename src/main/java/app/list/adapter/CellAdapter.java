/*
 * Adapts a list to several row layouts: each registered ItemCell is one view type, and its index
 * in cells is its type number. The constructor registers the empty cell first, so index 0 is the
 * fallback. getItemViewType picks the first later cell whose matches accepts the item, and getView
 * has that cell build or rebind the row. Subclasses supply the items through getCount and getItem.
 */
package app.list.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.quavatro.core.widget.adapter.cell.ItemCell;

import app.cache.state.StateHandler;
import app.list.cell.EmptyItemCell;
import app.list.cell.ItemCellFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 单元格适配器
 */
public abstract class CellAdapter extends BaseAdapter implements StateHandler {

    /**
     * Index equals view type, and each class appears at most once; after clearCells, whichever
     * cell is added first takes slot 0 and becomes the fallback.
     */
    public final List<ItemCell> cells = new ArrayList<>();

    public CellAdapter(){
        this.addCellByClass(EmptyItemCell.class);
    }

    public void addCellByIndex(int id){
        this.addCell(ItemCellFactory.getInstance().createCell(id));
    }

    public void addCell(ItemCell cell) {
        if(cell == null){
            return;
        }
        for(ItemCell temp : cells){
            // Deduplicating by class name drops a second instance of a class that is already
            // registered, even if that instance is configured differently.
            if(temp.getClass().getName().equals(cell.getClass().getName())){
                return;
            }
        }
        cells.add(cell);
    }

    @Override
    public boolean onSaveState(HashMap<String, Serializable> data) {
        return true;
    }

    @Override
    public void onRestoreState(HashMap<String, Serializable> data) throws Exception {
        this.notifyDataSetChanged();
    }

    public void addCellByClass(Class clazz) {
        this.addCell(ItemCellFactory.getInstance().createCellOf(clazz));
    }

    public void clearCells(){
        cells.clear();
    }

    @Override
    public int getViewTypeCount() {
        return cells.size();
    }

    @Override
    public int getItemViewType(int position) {
        int count = getViewTypeCount();
        Object data = getItem(position);
        ItemCell cell;
        // The scan starts at 1 so the fallback never competes: with cells [Empty, A, B] and an
        // item that both A and B accept, the type is 1.
        for(int i=1;i<count;i++){
            cell = cells.get(i);
            if(cell != null && cell.matches(data)){
                return i;
            }
        }
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        int type = getItemViewType(position);
        ItemCell cell = cells.get(type);
        ItemCell.ViewHolder holder;
        if(view == null) {
            holder = cell.createViewHolder(parent);
            view = holder.itemView;
            view.setTag(holder);
        }else {
            holder = (ItemCell.ViewHolder) view.getTag();
        }
        cell.bind(holder, getItem(position), position);
        return view;
    }
}
