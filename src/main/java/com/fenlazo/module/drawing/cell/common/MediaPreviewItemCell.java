/*
 * Shows picker media items as thumbnails and marks the one whose URI equals a chosen URI. Each
 * holder gets an image view from the app's resource cache, padded by 3 dp, that fills the option
 * container. bindData loads the item's URI at 120 dp square and sets the row's selected state.
 */
package com.fenlazo.module.drawing.cell.common;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.quavatro.core.widget.adapter.cell.ItemCell;

import com.fenlazo.App;
import com.fenlazo.R;

import app.file.DeviceUtils;
import app.picker.model.MediaItem;

public class MediaPreviewItemCell extends ItemCell<MediaItem, MediaPreviewItemCell.ViewHolder> {

    private static final int thumbSize = DeviceUtils.dpToPx(120.0F);
    private static final int padding = DeviceUtils.dpToPx(3.0F);

    /**
     * Changing it through setSelectedUri has no effect on rows already bound until they are bound
     * again.
     */
    private String selectedUri = null;

    public static int getPadding() {
        return padding;
    }

    public static class ViewHolder extends ItemCell.ViewHolder {
        public ImageView image;

        public ViewHolder(View itemView) {
            super(itemView);
            ViewGroup container = itemView.findViewById(R.id.id_option_view_container);
            image = App.getInstance2().getResourceCache().createView(container, -1, -1, 1.0F, getPadding());
            image.setPadding(getPadding(), getPadding(), getPadding(), getPadding());
            container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public ItemCell.ViewHolder createViewHolder(ViewGroup parent) {
        return new ViewHolder(ItemCell.ViewHolder.inflateView(parent, R.layout.drawing_cell_item_option_simple_container_view));
    }

    public String getSelectedUri() {
        return selectedUri;
    }

    @Override
    public void bindData(ViewHolder holder, MediaItem data, int position) {
        String uri = data.getUri();
        // A null URI skips both the image load and the selected-state update for this row.
        if (uri == null) {
            return;
        }
        App.getInstance2().getResourceCache().display(holder.image, thumbSize, thumbSize, Uri.parse(uri));
        // The same URI string drives both the image and the match; equals against a null selection
        // is false, so no row is selected until a URI is set.
        holder.itemView.setSelected(uri.equals(selectedUri));
    }

    public void setSelectedUri(String selectedUri) {
        this.selectedUri = selectedUri;
    }

    @Override
    public int getSpanSize() {
        return 75;
    }

}
