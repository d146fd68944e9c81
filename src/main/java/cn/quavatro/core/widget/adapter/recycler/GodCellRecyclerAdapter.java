/*
 * Keeps list data as named groups in creation order and shows them to the RecyclerView as one flat
 * list. A flat position is found by walking the groups and subtracting each group's size.
 * Group-level methods take a group-local position and add the sizes of earlier groups to get the
 * flat index they notify. The registered ItemCells of the parent adapter render the rows, and the
 * group map is saved and restored with the adapter state.
 */
package cn.quavatro.core.widget.adapter.recycler;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 使用ItemCell处理渲染的同时进行数据分组；
 * 也可以直接加载ItemCell以获取ItemCell的特性；
 */
public class GodCellRecyclerAdapter extends ItemCellRecyclerAdapter {

    /**
     * Maps group name to items; LinkedHashMap keeps the order in which groups were first created,
     * which is the order they appear in the list. Null values count as empty.
     */
    public final LinkedHashMap<String,ArrayList> groups = new LinkedHashMap();

    public GodCellRecyclerAdapter(String ...groups){
        super();
        // With no names given, a single group called "datas" is created, so the add methods still
        // have a target.
        if(groups == null || groups.length < 1){
            setGroupData("datas", null);
            return;
        }
        for (String group:groups){
            setGroupData(group,null);
        }
    }

    @Override
    public void onRestoreState(HashMap<String, Serializable> oac) throws Exception {
        // Saved groups overwrite same-named groups, and new names are appended to the order;
        // groups absent from the saved map stay. The parent call comes last because it notifies a
        // full data change.
        LinkedHashMap memory = (LinkedHashMap) oac.get("god_recycler_adapter_data");
        for ( Object entry:memory.entrySet()) {
            Map.Entry item = (Map.Entry) entry;
            ((LinkedHashMap) groups).put(item.getKey(), item.getValue());
        }
        super.onRestoreState(oac);
    }

    @Override
    public void clearCells() {
        super.clearCells();
    }

    @Override
    public Object getItem(int position){
        Map<String,ArrayList> map = getGroups();
        // Example: with groups a=[x,y] and b=[z], position 2 skips a (position becomes 0), so
        // b.get(0) returns z. Past the last group, null is returned.
        for (Map.Entry<String, ArrayList> entry : map.entrySet()) {
            ArrayList items = entry.getValue();
            if(items == null) continue;
            if(position >= items.size()){
                position -= items.size();
                continue;
            }
            return items.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        int positionCount = 0;
        Map<String,ArrayList> map = getGroups();
        for (Map.Entry<String, ArrayList> entry : map.entrySet()) {
            ArrayList items = entry.getValue();
            if(items == null) continue;
            positionCount += items.size();
        }
        return positionCount;
    }


    @Override
    public boolean onSaveState(HashMap<String, Serializable> oac) {
        // Stores the groups map object itself under this key; onRestoreState reads it back by the
        // same key.
        oac.put("god_recycler_adapter_data",groups);
        return super.onSaveState(oac);
    }

    public void insertItem(String group, int position,  Object item, boolean notify) {
        if(TextUtils.isEmpty(group) || item == null) return;
        ArrayList items = this.getOrCreateGroup(group);
        // A negative or out-of-range position, including one equal to the size, appends. Position
        // is set to -1 to mark that for the notify step.
        if(position < 0 || position >= items.size()){
            items.add(item);
            position = -1;
        }else {
            items.add(position,item);
        }
        if(notify){
            Map<String,ArrayList> map = getGroups();
            int positionCount = 0;
            // Sums the sizes of the groups before the target to get its flat offset. Example: a
            // has 2 items and b had 1 and got one appended; the offset is 2 and b's size is now 2,
            // so the flat index is 2 + 2 - 1 = 3.
            for (Map.Entry<String, ArrayList> entry : map.entrySet()) {
                ArrayList items2 = entry.getValue();
                if(group.equals(entry.getKey())){
                    if(position < 0){
                        this.notifyItemInserted(Math.max(0,(positionCount + items2.size() - 1)));
                    }else  {
                        this.notifyItemInserted((positionCount + position));
                    }
                    break;
                }
                positionCount += items2 != null ? items2.size() : 0;
            }
        }
    }

    public void addItem(String group ,Object item, boolean notify) {
        this.insertItem(group,-1,item,notify);
    }

    public void insertItems(String group, int position, Collection items, boolean notify) {
        if (!TextUtils.isEmpty(group) && items != null && items.size() >= 1) {
            if(notify){
                this.getOrCreateGroup(group);
                Map<String,ArrayList> map = getGroups();
                int positionCount = 0;
                for (Map.Entry<String, ArrayList> entry : map.entrySet()) {
                    ArrayList data = entry.getValue();
                    if(group.equals(entry.getKey())){
                       if(data == null){
                           data = new ArrayList();
                           getGroups().put(group,data);
                       }
                       // When appending, the offset is taken before addAll, so it points at the
                       // first new item. Example: a has 2 items, b has 3, and two items go into b
                       // at 1, so the range starts at 2 + 1 = 3 with count 2.
                       if(position >= 0 && position < data.size()){
                           data.addAll(position,items);
                           positionCount += position;
                       }else {
                           positionCount += data.size();
                           data.addAll(items);
                       }
                       this.notifyItemRangeInserted(positionCount,items.size());
                       break;
                    }
                    positionCount += data != null ? data.size() : 0;
                }
            }else{
                ArrayList data = this.getOrCreateGroup(group);
                if(position >= 0 && position < data.size()){
                    data.addAll(position,items);
                }else {
                    data.addAll(items);
                }
            }
        }
    }

    public void addItems(String group, Collection items, boolean notify) {
        this.insertItems(group,-1,items, notify);
    }

    public void clearData(boolean notify) {
        if(groups == null) return;
        Map<String,ArrayList> map = getGroups();
        for (Map.Entry<String, ArrayList> entry : map.entrySet()) {
            ArrayList items = entry.getValue();
            if(items == null) continue;
            // Empties each list but keeps every group key, so group order survives for later adds.
            items.clear();
        }
        if(notify){
            this.notifyDataSetChanged();
        }
    }

    public ArrayList getOrCreateGroup(String group) {
        Map<String,ArrayList> map = getGroups();
        ArrayList items = map.get(group);
        if(items == null) {
            items = new ArrayList();
            map.put(group,items);
        }
        return items;
    }

    public Map<String, ArrayList> getGroups() {
        return groups;
    }

    /**
     * position is a flat index; index becomes the offset inside the group that holds it. The
     * method notifies with the flat position and returns the removed element, or null when
     * position is past the end.
     */
    public Object removeItem(int position, boolean notify) {
        Object object = null;
        int index = position;
        Map<String,ArrayList> map = getGroups();
        for (Map.Entry<String, ArrayList> entry : map.entrySet()) {
            ArrayList items = entry.getValue();
            if(items == null) continue;
            if(index >= items.size()) {
                index -= items.size();
                continue;
            }
            object = items.remove(index);
            if(notify){
                this.notifyItemRemoved(position);
            }
            break;
        }
        return object;
    }

    public boolean removeGroupItem(String group, int position, boolean notify) {
        if(TextUtils.isEmpty(group)) return false;
        boolean result = false;
        // position is local to the named group; the flat index sent to notify adds the sizes of
        // the groups before it. Returns false when the group is absent or position is not below
        // its size.
        int positionCount = 0;
        Map<String,ArrayList> map = getGroups();
        for (Map.Entry<String, ArrayList> entry : map.entrySet()) {
            ArrayList items = entry.getValue();
            if(!group.equals(entry.getKey())){
                positionCount += items == null ? 0 : items.size();
                continue;
            }
            if(position < items.size()){
                items.remove(position);
                if(notify){
                    this.notifyItemRemoved(positionCount + position);
                }
                result = true;
            }
            break;
        }
        return result;
    }

    public boolean removeItemAt(int position, boolean notify) {
        return this.removeItem(position, notify) != null;
    }

    /**
     * Replaces the group's contents and creates the group if needed, appending it to the order. It
     * sends no notification, so callers refresh the adapter themselves.
     */
    public void setGroupData(String group,Collection data){
        if(TextUtils.isEmpty(group)) return;
        ArrayList datas = this.getOrCreateGroup(group);
        datas.clear();
        if(data != null && data.size() >= 1){
            datas.addAll(data);
        }
    }

    public boolean setItem(int position, Object value, boolean notify) {
        boolean result = false;
        int index = position;
        Map<String,ArrayList> map = getGroups();
        // Same flat-to-group walk as getItem; returns false and changes nothing when position is
        // past the end.
        for (Map.Entry<String, ArrayList> entry : map.entrySet()) {
            ArrayList items = entry.getValue();
            if(items == null) continue;
            if(index >= items.size()) {
                index -= items.size();
                continue;
            }
            items.set(index,value);
            if(notify){
                this.notifyItemChanged(position);
            }
            result = true;
            break;
        }
        return result;
    }

}
