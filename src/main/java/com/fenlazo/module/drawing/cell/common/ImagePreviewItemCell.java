/*
 * Shows image thumbnails in a grid and marks the one whose URL matches a chosen URL. Each holder
 * places an image view made by the app's resource cache, padded by 3 dp on every side, into the
 * option container. It also adds a 16 dp progress bar that starts hidden. bindData loads the
 * thumbnail at 120 dp square and sets the row's selected state.
 */
package com.fenlazo.module.drawing.cell.common;

import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.quavatro.core.widget.adapter.cell.ItemCell;

import com.fenlazo.App;
import com.fenlazo.R;
import com.fenlazo.module.bean.drawing.image.ImageBeanEx;

import app.file.DeviceUtils;

public class ImagePreviewItemCell extends ItemCell<ImageBeanEx, ImagePreviewItemCell.ViewHolder> {

    private static final int thumbSize = DeviceUtils.dpToPx(120.0F);
    private static final int padding = DeviceUtils.dpToPx(3.0F);

    /**
     * Read only in bindData, so after setSelectedUrl the caller must rebind the affected rows for
     * the change to show.
     */
    private String selectedUrl = null;

    public static int getPadding() {
        return padding;
    }

    public static class ViewHolder extends ItemCell.ViewHolder {
        public ImageView image;
        public ProgressBar progressBar;

        public ViewHolder(View itemView) {
            super(itemView);
            ViewGroup container = itemView.findViewById(R.id.id_option_view_container);
            image = App.getInstance2().getResourceCache().createView(container, -1, -1, 1.0F, getPadding());
            image.setPadding(getPadding(), getPadding(), getPadding(), getPadding());
            container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            progressBar = new ProgressBar(itemView.getContext());


            progressBar.setVisibility(View.GONE);
            int ps = DeviceUtils.dpToPx(16.0F);
            container.addView(progressBar, new FrameLayout.LayoutParams(ps, ps, Gravity.CENTER));
        }
    }

    @Override
    public ItemCell.ViewHolder createViewHolder(ViewGroup parent) {
        return new ViewHolder(ItemCell.ViewHolder.inflateView(parent, R.layout.drawing_cell_item_option_simple_container_view));
    }

    @Override
    public void bindData(ViewHolder holder, ImageBeanEx data, int position) {
        String thumb = data.getThumb();
        // Without a thumbnail the row is neither loaded nor has its selected state updated.
        if (thumb == null) {
            return;
        }
        App.getInstance2().getResourceCache().display(holder.image, thumbSize, thumbSize, Uri.parse(thumb));
        // Selection compares the full URL, not the thumbnail; TextUtils.equals treats two nulls as
        // equal, so while no selection is set, an item whose URL is null is shown as selected.
        holder.itemView.setSelected(TextUtils.equals(selectedUrl, data.getUrl()));
    }

    public void setSelectedUrl(String selectedUrl) {
        this.selectedUrl = selectedUrl;
    }

    @Override
    public int getSpanSize() {
        return 75;
    }

}
