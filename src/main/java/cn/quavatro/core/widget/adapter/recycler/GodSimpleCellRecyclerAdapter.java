/*
 * Single-list form of the cell adapter: items of any type live in one ArrayList, the parent's
 * registered ItemCells render the rows, and the list is saved and restored under its own state
 * key.
 */
package cn.quavatro.core.widget.adapter.recycler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class GodSimpleCellRecyclerAdapter extends ItemCellRecyclerAdapter{

    public final ArrayList items = new ArrayList();

    public GodSimpleCellRecyclerAdapter() {
        this(null);
    }

    public GodSimpleCellRecyclerAdapter(Collection items) {
        super();
        // A null or empty collection leaves the list empty, which is the path the no-argument
        // constructor takes.
        if(items != null && items.size() > 0){
            this.items.clear();
            this.items.addAll(items);
        }
    }

    @Override
    public void onRestoreState(HashMap<String, Serializable> oac) throws Exception {
        // Replaces the current contents with the saved list before the parent notifies a full
        // change.
        items.clear();
        items.addAll((Collection) oac.get("god_simple_recycler_adapter_data"));
        super.onRestoreState(oac);
    }

    @Override
    public  Object getItem(int position){
        // A negative position gives null; a position at or past the size makes ArrayList throw
        // IndexOutOfBoundsException.
        if(position < 0) return null;
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public boolean onSaveState(HashMap<String, Serializable> oac) {
        oac.put("god_simple_recycler_adapter_data",items);
        return super.onSaveState(oac);
    }

    public void addItem(Object item, boolean notify) {
        if(item == null) return;
        items.add(item);
        if (notify) {
            this.notifyItemInserted(items.size() - 1);
        }
    }

    public void addItems(Collection elements, boolean notify) {
        if(elements == null || elements.size() < 1) return;
        // The start index is read before addAll, so the notified range covers exactly the new
        // items.
        int positionStart = items.size() ;
        items.addAll(elements);
        if(notify){
            this.notifyItemRangeInserted(positionStart,elements.size());
        }
    }

    public void clearItems(boolean notify) {
        items.clear();
        if(notify){
            this.notifyDataSetChanged();
        }
    }

    public List getItems() {
        return items;
    }



    /**
     * There is no bounds check; an out-of-range position throws before any notification.
     */
    public void removeItem(int position, boolean notify) {
        items.remove(position);
        if(notify){
            this.notifyItemRemoved(position);
        }
    }

    public void setItem(int position, Object value, boolean notify) {
        items.set(position,value);
        if(notify){
            this.notifyItemChanged(position);
        }
    }

}
