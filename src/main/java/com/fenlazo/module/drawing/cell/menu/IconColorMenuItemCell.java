/*
 * Shows a menu entry with a color swatch, a text icon and a caption, all looked up once in the
 * ViewHolder constructor and refreshed from the bean on every bindData call.
 */
package com.fenlazo.module.drawing.cell.menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.quavatro.core.widget.adapter.cell.ItemCell;

import com.fenlazo.R;
import com.fenlazo.module.drawing.bean.menu.IconColorControlMenuBean;
import com.fenlazo.module.widget.ColorView;

public class IconColorMenuItemCell extends ItemCell<IconColorControlMenuBean, IconColorMenuItemCell.ViewHolder> {

    public static class ViewHolder extends ItemCell.ViewHolder {

        public ColorView colorView;
        public TextView iconView;
        public TextView textView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            colorView = itemView.findViewById(R.id.color);
            iconView = itemView.findViewById(R.id.icon);
            textView = itemView.findViewById(R.id.text);
        }
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        return new ViewHolder(ItemCell.ViewHolder.inflateView(parent, R.layout.drawing_cell_item_menu_icon_color_view));
    }

    @Override
    public void bindData(IconColorMenuItemCell.ViewHolder holder, IconColorControlMenuBean data, int index) {
        // All three views are set on every bind, so a recycled holder never keeps a previous
        // entry's color, icon or caption.
        holder.colorView.setColor(data.getColor());
        holder.textView.setText(data.getText() + "");
        // As with the caption, the icon value is converted to a string before display, so null
        // shows as "null" and a number shows as its digits.
        holder.iconView.setText(data.getIcon() + "");
    }
}
