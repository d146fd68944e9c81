/*
 * Feeds CellAdapter its rows from an in-memory list and carries that list through state save and
 * restore under a fixed key. The view is refreshed after a restore.
 */
package app.list.adapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * 数据列表适配器
 */
public class DataAdapter extends CellAdapter {

    public final ArrayList items = new ArrayList();

    public DataAdapter(){
        this(null);
    }

    /**
     * Null or empty input leaves items empty; elements are copied into items, so later adds or
     * removes on ls do not show here.
     */
    public DataAdapter(List ls){
        if(ls != null && ls.size() > 0){
            this.items.clear();
            this.items.addAll(ls);
        }
    }

    @Override
    public void onRestoreState(HashMap<String, Serializable> data) throws Exception {
        this.items.clear();
        // If the key is missing, addAll receives null and throws, so restore expects a map written
        // by onSaveState.
        this.items.addAll((Collection) data.get("god_simple_recycler_adapter_data"));
        super.onRestoreState(data);
    }

    @Override
    public boolean onSaveState(HashMap<String, Serializable> data) {
        data.put("god_simple_recycler_adapter_data", items);
        return super.onSaveState(data);
    }

    public List getItems(){
        return this.items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        if(position < 0){
            return false;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
