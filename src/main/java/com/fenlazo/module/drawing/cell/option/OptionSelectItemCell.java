/*
 * Base for selectable option rows whose inner view comes from a subclass. createViewHolder
 * inflates the container layout, asks createOptionView for the custom view and attaches it;
 * bindData then sets the shared parts (selection mark, name, selected state) and passes the custom
 * view to bindOptionView with the same data and index. Subclasses implement both abstract methods
 * and may override getLayoutId; any of the looked-up ids missing from that layout leaves its field
 * null, and bindData skips it.
 */
package com.fenlazo.module.drawing.cell.option;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.quavatro.core.widget.adapter.cell.ItemCell;

import com.fenlazo.R;
import com.fenlazo.module.drawing.bean.option.OptionSelectBean;

public abstract class OptionSelectItemCell<T extends OptionSelectBean, V extends View> extends ItemCell<T, OptionSelectItemCell.ViewHolder> {

    public static class ViewHolder extends ItemCell.ViewHolder {

        public ImageView optionImage;
        public TextView nameText;
        public ViewGroup containerView;
        public View optionContainer;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            optionImage = itemView.findViewById(R.id.option);
            nameText = itemView.findViewById(R.id.name);
            containerView = itemView.findViewById(R.id.id_option_view_container);
        }

        /**
         * The view is stored even when it cannot be added, so bindOptionView still runs for it;
         * removeAllViews keeps at most one option view in the container, and -1 for both sizes
         * means match parent.
         */
        public void attachOptionView(@Nullable View optionView){
            this.optionContainer = optionView;
            if (containerView == null || optionView == null) {
                return;
            }
            containerView.removeAllViews();
            containerView.addView(optionView, -1, -1);
        }
    }

    @Override
    public ItemCell.ViewHolder createViewHolder(ViewGroup parent) {
        OptionSelectItemCell.ViewHolder viewHolder = new OptionSelectItemCell.ViewHolder(ItemCell.ViewHolder.inflateView(parent, getLayoutId()));
        viewHolder.attachOptionView(createOptionView(viewHolder.containerView));
        return viewHolder;
    }

    @Override
    public void bindData(OptionSelectItemCell.ViewHolder holder, T data, int index) {
        if (holder.optionImage != null) {
            // The mark is shown only for a selected item with a nonzero image resource; otherwise
            // it is set to GONE, which also hides a mark left over from a recycled row.
            if (data.getOption() != 0 && data.isSelect()){
                holder.optionImage.setVisibility(View.VISIBLE);
                holder.optionImage.setImageResource(data.getOption());
            } else {
                holder.optionImage.setVisibility(View.GONE);
            }
        }
        if (holder.nameText != null) {
            holder.nameText.setText(data.getName() == null ? "" : data.getName());
        }
        if (holder.optionContainer != null) {
            // The cast is unchecked and holds only while createOptionView returns a view of type
            // V.
            bindOptionView((V) holder.optionContainer, data, index);
        }
        holder.itemView.setSelected(data.isSelect());
    }

    public int getLayoutId(){
        return R.layout.drawing_cell_item_option_container_view;
    }

    public abstract V createOptionView(@Nullable ViewGroup container);

    public abstract void bindOptionView(@NonNull V optionView, @NonNull T data, int index);
}
