/*
 * Shows a selectable image thumbnail in a SelectCellRecyclerAdapter list. The holder builds its
 * ImageView from the shared resource cache and inserts it first in the inflated layout. bindData
 * loads the thumb uri with a ratio scaled down from the bean. The adapter calls updateSelectState
 * on every bind, and it shows or hides the select marker depending only on whether select mode is
 * on.
 */
package com.fenlazo.module.cell.resource.select;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import cn.quavatro.core.widget.adapter.cell.ItemCell;

import com.fenlazo.App;
import com.fenlazo.R;
import com.fenlazo.module.bean.resource.impl.ResourceImageBean;
import com.fenlazo.module.dataview.SelectCellRecyclerAdapter;

import app.file.DeviceUtils;

public class ResourceImageSelectItemCell extends ItemCell<ResourceImageBean, ResourceImageSelectItemCell.ViewHolder> {

    @Override
    public void bindData(ResourceImageSelectItemCell.ViewHolder holder, ResourceImageBean itemData, int position) {
        // An empty or null thumb loads a null uri. The stored ratio is divided by 100, so 150
        // becomes 1.5f.
        App.getInstance2().getResourceCache().load(holder.imageView,
                TextUtils.isEmpty(itemData.getThumb()) ? null : Uri.parse(itemData.getThumb()), itemData.getRatio() / 100.0f, false);
    }

    @Override
    public ResourceImageSelectItemCell.ViewHolder createViewHolder(ViewGroup parent) {
        // No container id is passed: this holder adds its ImageView straight to the item view and
        // does not use ItemLoadingViewHolder.
        return new ViewHolder((ViewGroup) ViewHolder.inflateView(
                parent, R.layout.cell_item_common_select_view));
    }

    @Override
    public int getSpanSize() {
        return 100;
    }

    public static class ViewHolder extends SelectCellRecyclerAdapter.SelectViewHolder {

        /**
         * 6dp, used both as the margin passed to the cache and as the layout margin on every side.
         */
        public static final int MARGIN = DeviceUtils.dpToPx(6);
        public ImageView imageView;
        public View selectView;

        public ViewHolder(@NonNull ViewGroup itemView) {
            super(itemView);
            selectView = itemView.findViewById(R.id.select);
            imageView = App.getInstance2().getResourceCache().createView(
                    itemView, -1, -1, -1, MARGIN, ImageView.ScaleType.CENTER_INSIDE);
            // Full width and content height (-1 and -2), with the same margin on all four sides.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
            params.setMargins(MARGIN, MARGIN, MARGIN, MARGIN);
            // Index 0 puts the image first among the children, so views already in the layout,
            // such as the select marker, draw over it.
            itemView.addView(imageView, 0, params);
        }

        @Override
        public void updateSelectState(boolean mode, boolean select) {
            // The select flag is not used here, because the adapter marks the row itself through
            // itemView.setSelected.
            if (mode) {
                selectView.setVisibility(View.VISIBLE);
            } else {
                selectView.setVisibility(View.GONE);
            }
        }

    }

}
