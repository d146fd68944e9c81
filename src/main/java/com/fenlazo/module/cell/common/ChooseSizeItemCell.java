/*
 * Draws one size choice: the scaled frame takes the bean's rate and fill colour, and the outline,
 * mark icon and text colour are then chosen from that fill. isDarkColor scores perceived
 * brightness so light fills get a dark mark and dark fills a light one.
 */
package com.fenlazo.module.cell.common;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.quavatro.core.widget.adapter.cell.ItemCell;

import com.fenlazo.R;
import com.fenlazo.module.bean.common.ChooseSizeBean;
import com.fenlazo.module.widget.background.RoundScaleFrameLayout;

public class ChooseSizeItemCell extends ItemCell<ChooseSizeBean, ChooseSizeItemCell.ViewHolder> {

    public ChooseSizeItemCell() {
    }

    @Override
    public ChooseSizeItemCell.ViewHolder createViewHolder(ViewGroup parent) {
        return new ChooseSizeItemCell.ViewHolder(ChooseSizeItemCell.ViewHolder.inflateView(parent, R.layout.cell_item_choose_size_view));
    }
    //阈值判断
    public boolean isDarkColor(int color) {
        // Channels come out as 0–255 and are weighted 0.299, 0.587 and 0.114; e.g. pure red scores
        // 0.299*255 ≈ 76, under 180, so it counts as dark, while white scores 255.
        float red = Color.red(color);
        float green = Color.green(color);
        float blue = Color.blue(color);
        float brightness = 0.299f * red + 0.587f * green + 0.114f * blue;
        // Alpha plays no part, so Color.TRANSPARENT, whose channels are all 0, scores 0 and counts
        // as dark.
        return brightness < 180; // 阈值通常设置为180，可以根据需要调整
    }
    @Override
    public void bindData(ChooseSizeItemCell.ViewHolder holder, ChooseSizeBean data, int position) {
        holder.scaleLayout.setScale(data.getRate());
        holder.scaleLayout.getHolder().setFillColor(data.getColor());
        // White and transparent fills get a light grey outline so the frame edge still shows;
        // every other colour gets a transparent stroke.
        if(data.getColor()==Color.WHITE||data.getColor()==Color.TRANSPARENT){
            holder.scaleLayout.getHolder().setStrokeColor(0xFFDDDDDD);
        }else {
            holder.scaleLayout.getHolder().setStrokeColor(Color.TRANSPARENT);
        }

        boolean darkColor = isDarkColor(data.getColor());
        // Starts from the black mark and swaps to the other mark only for dark fills.
        int resId=R.mipmap.ic_poster_mark_black;
        if(darkColor){
            resId=R.mipmap.ic_poster_mark;
        }
        holder.iconView.setImageResource(resId);

        // White text on dark fills, light grey on light ones, matching the icon choice above.
        int colorR=darkColor? Color.WHITE:Color.LTGRAY;
        holder.textView.setTextColor(colorR);

        // A text resource id of 0 means no label; setText is then skipped, so a recycled holder
        // keeps whatever text it showed before.
        if(data.getText()!=0){
            holder.textView.setText(data.getText());
        }
    }

    public static class ViewHolder extends ItemCell.ViewHolder {
        public RoundScaleFrameLayout scaleLayout;
        public ImageView iconView;
        public TextView textView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            scaleLayout = itemView.findViewById(R.id.scale);
            iconView = itemView.findViewById(R.id.icon);
            textView = itemView.findViewById(R.id.text);
        }
    }
}
