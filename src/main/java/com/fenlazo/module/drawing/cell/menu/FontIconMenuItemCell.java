/*
 * Renders a menu entry whose icon is drawn as text in a TextView beside a caption; the holder
 * caches both views once at inflation and bindData fills them for each position.
 */
package com.fenlazo.module.drawing.cell.menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.quavatro.core.widget.adapter.cell.ItemCell;

import com.fenlazo.R;
import com.fenlazo.module.drawing.bean.menu.FontIconControlMenuBean;

public class FontIconMenuItemCell extends ItemCell<FontIconControlMenuBean, FontIconMenuItemCell.ViewHolder> {

    public static class ViewHolder extends ItemCell.ViewHolder {

        public TextView iconView;
        public TextView textView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon);
            textView = itemView.findViewById(R.id.text);
        }
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        return new ViewHolder(ItemCell.ViewHolder.inflateView(parent, R.layout.drawing_cell_item_menu_font_icon_view));
    }

    @Override
    public void bindData(FontIconMenuItemCell.ViewHolder holder, FontIconControlMenuBean data, int index) {
        // The icon goes through setText, not an image resource; the empty-string concatenation
        // makes a numeric value display as its digits instead of being looked up as a string
        // resource id, and makes null appear as "null".
        holder.iconView.setText(data.getIcon() + "");
        holder.textView.setText(data.getText() + "");
    }
}
