/*
 * Binds a menu entry to a plain icon-and-label cell with no background or outline styling.
 * bindData sets the icon as an image resource and the label as a string resource, each only when
 * the bean provides one.
 */
package com.fenlazo.module.cell.menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.quavatro.core.widget.adapter.cell.ItemCell;

import com.fenlazo.R;
import com.fenlazo.module.bean.menu.CommonMenuBean;

/**
 * 图标类菜单
 */
public class CommonMenuItemCell extends ItemCell<CommonMenuBean, CommonMenuItemCell.ViewHolder> {

    /**
     * Caches the icon and label views from the inflated layout so that each bind skips the lookup.
     */
    public static class ViewHolder extends ItemCell.ViewHolder{
        public ImageView iconView;
        public TextView textView;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon);
            textView = itemView.findViewById(R.id.text);
        }
    }

    public CommonMenuItemCell(){
        super();
    }

    @Override
    public void bindData(ViewHolder viewHolder, CommonMenuBean menuBean, int position) {
        // A zero resource id means "not set": the view keeps what the layout or a previous bind of
        // this reused holder put there.
        if(menuBean.getIcon() != 0){
            viewHolder.iconView.setImageResource(menuBean.getIcon());
        }
        if(menuBean.getText() != 0){
            viewHolder.textView.setText(menuBean.getText());
        }
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        // Inflates the icon menu layout; this cell needs no extra configuration.
        return new ViewHolder(ViewHolder.inflateView(parent, R.layout.cell_item_common_menu_icon_view));
    }
}
