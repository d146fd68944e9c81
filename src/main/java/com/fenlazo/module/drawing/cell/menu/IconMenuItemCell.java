/*
 * Shows a menu entry as an image icon with a caption; the holder caches the ImageView and
 * TextView, and bindData sets both from the bean for each position.
 */
package com.fenlazo.module.drawing.cell.menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.quavatro.core.widget.adapter.cell.ItemCell;

import com.fenlazo.R;
import com.fenlazo.module.drawing.bean.menu.IconControlMenuBean;

public class IconMenuItemCell extends ItemCell<IconControlMenuBean, IconMenuItemCell.ViewHolder> {

    public static class ViewHolder extends ItemCell.ViewHolder {

        public ImageView iconView;
        public TextView textView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon);
            textView = itemView.findViewById(R.id.text);
        }
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        return new ViewHolder(ItemCell.ViewHolder.inflateView(parent, R.layout.drawing_cell_item_menu_icon_view));
    }

    @Override
    public void bindData(IconMenuItemCell.ViewHolder holder, IconControlMenuBean data, int index) {
        // The bean's icon is used here as a drawable resource id, whereas the font icon and icon
        // color cells pass their icon to a TextView as text.
        holder.iconView.setImageResource(data.getIcon());
        holder.textView.setText(data.getText() + "");
    }
}
