/*
 * Generic single-type adapter over a private list. Add, set, remove and replace edit the list and
 * can send the matching fine-grained notification, while subclasses create and bind holders. A
 * LayoutInflater is built from the first view passed in and cached until clearItems.
 */
package cn.quavatro.core.widget.adapter.recycler;

import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 简单的RecyclerView数据管理适配器，适用于加载指定视图类型的数据列表填充处理；
 *
 * @param <T> 在数据集合中的数据列表类型
 * @param <VH>  RecyclerView.ViewHolder视图类型
 */
public  abstract class SimpleRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends  RecyclerDataAdapter<VH> {

    private final List<T> items = new ArrayList<>();
    private LayoutInflater layoutInflater;

    public SimpleRecyclerAdapter() {
        super();
        this.setStateRestorationPolicy(StateRestorationPolicy.PREVENT_WHEN_EMPTY);
    }

    public void addItem(T item, boolean notify) {
        if(item == null) return;
        items.add(item);
        if (notify) {
            this.notifyItemInserted(items.size() - 1);
        }
    }

    public void addItems(Collection<? extends T> elements, boolean notify) {
        if(elements == null || elements.size() < 1) return;
        // The start index is read before addAll, so the inserted range begins at the first new
        // element.
        int positionStart = items.size() ;
        items.addAll(elements);
        if(notify){
            this.notifyItemRangeInserted(positionStart,elements.size());
        }
    }


    public void clearAll(boolean notify) {
        items.clear();
        if(notify){
            this.notifyDataSetChanged();
        }
    }

    /**
     * Unlike clearAll, this sends no notification. It also drops the cached inflater, so the next
     * getLayoutInflater call rebuilds it from the context of the view it is given.
     */
    public void clearItems() {
        items.clear();
        this.layoutInflater = null;
    }

    public List<T> getItems() {
        return items;
    }

    public LayoutInflater getLayoutInflater(View view) {
        if(this.layoutInflater == null){
            this.layoutInflater = LayoutInflater.from(view.getContext());
        }
        return this.layoutInflater;
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * ArrayList throws for a position outside 0 to size-1, before any notification.
     */
    public void removeItem(int position, boolean notify) {
        items.remove(position);
        if(notify){
            this.notifyItemRemoved(position);
        }
    }

    /**
     * Always sends a full data-set change, whatever the size difference.
     */
    public  void replaceItems(Collection<? extends T> replaces) {
        items.clear();
        items.addAll(replaces);
        this.notifyDataSetChanged();
    }

    public void setItem(int position, T value, boolean notify) {
        items.set(position,value);
        if(notify){
            this.notifyItemChanged(position);
        }
    }

}
