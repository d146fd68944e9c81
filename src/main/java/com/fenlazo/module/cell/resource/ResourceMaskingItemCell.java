/*
 * Shows a resource option as a masking preview in a list: bindData hands the item's id, as text,
 * to the holder, whose content view is a MaskingView wrapping a stretched sample image. The
 * holder's layout is the shared option container, and ItemLoadingViewHolder places the content
 * view and a hidden progress bar inside the container found by id.
 */
package com.fenlazo.module.cell.resource;

import android.view.ViewGroup;
import android.widget.ImageView;

import cn.quavatro.core.widget.adapter.cell.ItemCell;

import com.fenlazo.R;
import com.fenlazo.module.bean.resource.impl.ResourceMaskingBean;
import com.fenlazo.module.cell.resource.holder.ItemLoadingViewHolder;
import com.fenlazo.module.drawing.widget.MaskingView;

import app.view.contract.VisibilityListener;

public class ResourceMaskingItemCell extends ItemCell<ResourceMaskingBean, ResourceMaskingItemCell.ViewHolder> {

    @Override
    public void bindData(ResourceMaskingItemCell.ViewHolder holder, ResourceMaskingBean itemData, int position) {
        // The id is the only field of the bean used, and it reaches MaskingView.setUri as a
        // string.
        holder.loadUri(itemData.getId()+"");
    }

    @Override
    public ResourceMaskingItemCell.ViewHolder createViewHolder(ViewGroup parent) {
        // The container id tells ItemLoadingViewHolder where to add the MaskingView and the
        // progress bar. The inflated view is cast because that constructor needs a ViewGroup.
        return new ViewHolder((ViewGroup) ViewHolder.inflateView(
                parent, R.layout.drawing_cell_item_option_simple_container_view), R.id.id_option_view_container);
    }

    @Override
    public int getSpanSize() {
        return 75;
    }

    public class ViewHolder extends ItemLoadingViewHolder<MaskingView> implements VisibilityListener {

        public ViewHolder(ViewGroup itemView, int contentViewContainerID) {
            super(itemView, contentViewContainerID);
        }

        public void loadUri(String uri) {
            // Hides the progress bar before the new uri is set, so a recycled row starts without
            // it.
            onVisibilityChanged(false);
            contentView.setUri(uri);
        }

        @Override
        public MaskingView createContentView(ViewGroup parent) {
            // Runs from the superclass constructor. The ImageView fills the MaskingView (-1 is
            // MATCH_PARENT), and FIT_XY stretches the sample image to those bounds.
            ImageView imageView = new ImageView(parent.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageResource(R.mipmap.ic_image_example);
            MaskingView maskingView = new MaskingView(parent.getContext());
            maskingView.addView(imageView, -1, -1);
            return maskingView;
        }

    }

}
