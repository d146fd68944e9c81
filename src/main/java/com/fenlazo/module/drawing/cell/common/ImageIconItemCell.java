/*
 * Shows an option as a single icon. Each holder adds a 36 dp square ImageView, centred, to the
 * shared option container layout, and bindData sets its image from the option value, taken as a
 * drawable resource id.
 */
package com.fenlazo.module.drawing.cell.common;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.quavatro.core.widget.adapter.cell.ItemCell;

import com.fenlazo.R;
import com.fenlazo.module.drawing.bean.option.ImageOptionSelectBean;

import app.file.DeviceUtils;

public class ImageIconItemCell extends ItemCell<ImageOptionSelectBean, ImageIconItemCell.ViewHolder> {


    @Override
    public void bindData(ImageIconItemCell.ViewHolder holder, ImageOptionSelectBean data, int position) {
        // getOption must hold a valid drawable id; the bean's name and icon fields are not used
        // here.
        holder.image.setImageResource(data.getOption());
    }

    @Override
    public ImageIconItemCell.ViewHolder createViewHolder(ViewGroup parent) {
        return new ImageIconItemCell.ViewHolder(ItemCell.ViewHolder.inflateView(parent, R.layout.drawing_cell_item_option_simple_container_view));
    }

    /**
     * Returns a fixed 75, the same span size the preview cells in this package report.
     */
    @Override
    public int getSpanSize() {
        return 75;
    }

    public static class ViewHolder extends ItemCell.ViewHolder {
        public ImageView image;

        public ViewHolder(View itemView) {
            super(itemView);
            int p = DeviceUtils.dpToPx(36.0F);
            ViewGroup container = itemView.findViewById(R.id.id_option_view_container);
            image = new ImageView(itemView.getContext());
            container.addView(image, new FrameLayout.LayoutParams(p, p, Gravity.CENTER));
        }
    }
}
