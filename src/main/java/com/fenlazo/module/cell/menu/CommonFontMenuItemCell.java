/*
 * Binds a menu entry to a cell that shows its icon as text on a rounded, filled background, with a
 * label below. The corner radius is fixed when the cell is built and copied into each holder as it
 * is created. bindData then applies the bean's fill, outline, text colour, icon and label to that
 * holder on every bind.
 */
package com.fenlazo.module.cell.menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.quavatro.core.widget.adapter.cell.ItemCell;

import com.fenlazo.R;
import com.fenlazo.module.bean.menu.CommonFontMenuBean;
import com.fenlazo.module.widget.background.RoundFontTextView;

import app.file.DeviceUtils;

/**
 * 图标类菜单
 */
public class CommonFontMenuItemCell extends ItemCell<CommonFontMenuBean, CommonFontMenuItemCell.ViewHolder> {

    private float radius;

    /**
     * Finds the icon and label views once and sets the icon's corner radius. Binding never touches
     * the radius again, so it stays as it was at creation.
     */
    public static class ViewHolder extends ItemCell.ViewHolder{
        public RoundFontTextView iconView;
        public TextView textView;
        public ViewHolder(@NonNull View itemView, float radius) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon);
            textView = itemView.findViewById(R.id.text);
            iconView.getHolder().setRadius(radius);
        }
    }

    public CommonFontMenuItemCell(){
        // Default corner radius of 12dp, converted to pixels for the screen density.
        this(DeviceUtils.dpToPx(12.0F));
    }

    public CommonFontMenuItemCell(float radius) {
        this.radius = radius;
    }

    @Override
    public void bindData(ViewHolder viewHolder, CommonFontMenuBean menuBean, int position) {
        viewHolder.iconView.getHolder().setFillColor(menuBean.getBackground());
        // light backgrounds get a grey outline
        if(menuBean.getBackground() <= 0xFFF0F0F0 && menuBean.getBackground() != 0){
            viewHolder.iconView.getHolder().setStrokeColor(0);
        }else {
            viewHolder.iconView.getHolder().setStrokeColor(0xFFDDDDDD);
        }
        viewHolder.iconView.setTextColor(menuBean.getColor());
        // The icon is a string resource id set as the view's text, coloured by the bean's colour.
        // A zero id here, or a zero label id below, leaves that view as the layout or an earlier
        // bind left it.
        if(menuBean.getIcon() != 0){
            viewHolder.iconView.setText(menuBean.getIcon());
        }
        if(menuBean.getText() != 0){
            viewHolder.textView.setText(menuBean.getText());
        }
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        // Inflates the font-icon layout and hands the cell's radius to the new holder.
        return new ViewHolder(ViewHolder.inflateView(parent, R.layout.cell_item_common_font_menu_icon_view), radius);
    }
}
