/*
 * Renders one menu entry as a color swatch with a caption: createViewHolder inflates the row
 * layout and the ViewHolder looks up its two child views once, then bindData copies the bean's
 * color and text into them for each position.
 */
package com.fenlazo.module.drawing.cell.menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.quavatro.core.widget.adapter.cell.ItemCell;

import com.fenlazo.R;
import com.fenlazo.module.drawing.bean.menu.ColorControlMenuBean;
import com.fenlazo.module.widget.ColorView;

public class ColorMenuItemCell extends ItemCell<ColorControlMenuBean, ColorMenuItemCell.ViewHolder> {

    public static class ViewHolder extends ItemCell.ViewHolder {

        public ColorView colorView;
        public TextView textView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            colorView = itemView.findViewById(R.id.color);
            textView = itemView.findViewById(R.id.text);
        }
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        return new ViewHolder(ItemCell.ViewHolder.inflateView(parent, R.layout.drawing_cell_item_menu_color_view));
    }

    @Override
    public void bindData(ColorMenuItemCell.ViewHolder holder, ColorControlMenuBean data, int index) {
        holder.colorView.setColor(data.getColor());
        // Concatenating with an empty string turns any value into text, so a null text shows as
        // "null" rather than clearing the label.
        holder.textView.setText(data.getText() + "");
    }
}
