/*
 * Binds a menu entry to a cell that shows a drawable icon on a rounded, filled background, with a
 * label below. The radius chosen at construction is copied into each holder when it is created.
 * bindData sets the fill and the outline, then sets the icon and label when their resource ids are
 * non-zero.
 */
package com.fenlazo.module.cell.menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.quavatro.core.widget.adapter.cell.ItemCell;

import com.fenlazo.R;
import com.fenlazo.module.bean.menu.CommonImageMenuBean;
import com.fenlazo.module.widget.background.RoundImageView;

import app.file.DeviceUtils;

/**
 * 图标类菜单
 */
public class CommonImageMenuItemCell extends ItemCell<CommonImageMenuBean, CommonImageMenuItemCell.ViewHolder> {

    private float radius;

    /**
     * Finds the icon and label views and applies the corner radius once per holder; later binds
     * only change colours and content.
     */
    public static class ViewHolder extends ItemCell.ViewHolder{
        public RoundImageView iconView;
        public TextView textView;
        public ViewHolder(@NonNull View itemView, float radius) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon);
            textView = itemView.findViewById(R.id.text);
            iconView.getHolder().setRadius(radius);
        }
    }

    public CommonImageMenuItemCell(){
        // Falls back to a 12dp radius in pixels when no radius is given.
        this(DeviceUtils.dpToPx(12.0F));
    }

    public CommonImageMenuItemCell(float radius) {
        this.radius = radius;
    }

    @Override
    public void bindData(ViewHolder viewHolder, CommonImageMenuBean menuBean, int position) {
        viewHolder.iconView.getHolder().setFillColor(menuBean.getBackground());
        // light backgrounds get a grey outline
        if(menuBean.getBackground() <= 0xFFF0F0F0 && menuBean.getBackground() != 0){
            viewHolder.iconView.getHolder().setStrokeColor(0);
        }else {
            viewHolder.iconView.getHolder().setStrokeColor(0xFFDDDDDD);
        }
        // A zero icon or label id skips the setter, so the view keeps the image or text a reused
        // holder last showed.
        if(menuBean.getIcon() != 0){
            viewHolder.iconView.setImageResource(menuBean.getIcon());
        }
        if(menuBean.getText() != 0){
            viewHolder.textView.setText(menuBean.getText());
        }
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        // Inflates the image-icon layout and passes the cell's radius to the holder.
        return new ViewHolder(ViewHolder.inflateView(parent, R.layout.cell_item_common_image_menu_icon_view), radius);
    }
}
