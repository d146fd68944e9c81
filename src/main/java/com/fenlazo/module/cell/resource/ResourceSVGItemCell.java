/*
 * Shows a resource option as an SVGView preview in a list and uses the same option container
 * layout as the masking cell. bindData passes the item's id as text to loadUri. loadUri first
 * hides the progress bar that ItemLoadingViewHolder adds beside the content view, then sets the
 * uri on the SVGView.
 */
package com.fenlazo.module.cell.resource;

import android.view.ViewGroup;

import cn.quavatro.core.widget.adapter.cell.ItemCell;

import com.fenlazo.R;
import com.fenlazo.module.bean.resource.impl.ResourceSVGBean;
import com.fenlazo.module.cell.resource.holder.ItemLoadingViewHolder;
import com.fenlazo.module.drawing.widget.SVGView;

import app.view.contract.VisibilityListener;

public class ResourceSVGItemCell extends ItemCell<ResourceSVGBean, ResourceSVGItemCell.ViewHolder> {

    @Override
    public void bindData(ResourceSVGItemCell.ViewHolder holder, ResourceSVGBean itemData, int position) {
        holder.loadUri(itemData.getId()+"");
    }

    @Override
    public ResourceSVGItemCell.ViewHolder createViewHolder(ViewGroup parent) {
        // The container id tells ItemLoadingViewHolder where to add the SVGView and the progress
        // bar. The inflated view is cast because that constructor needs a ViewGroup.
        return new ViewHolder((ViewGroup) ViewHolder.inflateView(
                parent, R.layout.drawing_cell_item_option_simple_container_view), R.id.id_option_view_container);
    }

    @Override
    public int getSpanSize() {
        return 75;
    }

    public class ViewHolder extends ItemLoadingViewHolder<SVGView> implements VisibilityListener {

        public ViewHolder(ViewGroup itemView, int contentViewContainerID) {
            super(itemView, contentViewContainerID);
        }

        public void loadUri(String uri) {
            // Hiding the bar first means a rebound row does not keep the state from its previous
            // item.
            onVisibilityChanged(false);
            contentView.setUri(uri);
        }

        @Override
        public SVGView createContentView(ViewGroup parent) {
            // Called from the superclass constructor, before this holder's own fields exist. There
            // the bare SVGView gets its padding and is added at MATCH_PARENT size.
            return new SVGView(parent.getContext());
        }

    }

}
