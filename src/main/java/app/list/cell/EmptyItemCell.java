/*
 * Fallback cell for view type 0: it builds a blank View from the parent's context and binds
 * nothing, so items no other cell matches show as empty rows.
 */
package app.list.cell;

import android.view.View;
import android.view.ViewGroup;

import cn.quavatro.core.widget.adapter.cell.ItemCell;

/**
 * 空单元格
 */
public class EmptyItemCell extends ItemCell<Object, ItemCell.ViewHolder> {
    @Override
    public ItemCell.ViewHolder createViewHolder(ViewGroup parent) {
        return new ItemCell.ViewHolder(new View(parent.getContext()));
    }

    @Override
    public void bindData(ItemCell.ViewHolder holder, Object data, int position) {

    }
}
