/*
 * Shows image menu entries as tiles in a two-column layout. Each holder wraps its frame layout
 * around an image view made by the image loader. bindData first sets margins from the entry's
 * index, then loads the icon address, telling the loader whether it contains .gif.
 */
package com.fenlazo.module.cell.common;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import cn.quavatro.core.widget.adapter.cell.ItemCell;

import com.fenlazo.R;
import com.fenlazo.module.bean.menu.ImageMenuBean;

import app.file.DeviceUtils;
import app.image.ImageLoader;
import app.image.ImageLoaderHolder;
import app.image.ImageLoaderProvider;

public class ImageMenuItemCell extends ItemCell<ImageMenuBean, ImageMenuItemCell.ViewHolder> {

    @Override
    public int getSpanSize() {
        // Integer half of the base span size, e.g. a base of 4 gives 2; an odd base rounds down.
        return super.getSpanSize() / 2;
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        return new ViewHolder(ViewHolder.inflateView(parent, R.layout.cell_item_elevation_frame_view));
    }

    @Override
    public void bindData(ViewHolder holder, ImageMenuBean data, int position) {
        holder.setIndex(data.getIndex());
        holder.loadIcon(data.getIcon());
    }

    public static class ViewHolder extends ItemCell.ViewHolder implements ImageLoaderHolder {
        /**
         * 6dp in pixels, computed once for all holders when the class loads; every margin below is
         * a multiple of it.
         */
        private static final int ITEM_MARGIN = DeviceUtils.dpToPx(6.0f);
        private FrameLayout frameLayout;
        private ImageView imageView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            frameLayout = (FrameLayout) itemView;
            imageView = getLoader().createView(frameLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 2f, ITEM_MARGIN, ImageView.ScaleType.FIT_XY);
            // Added with width -1 (MATCH_PARENT) and height -2 (WRAP_CONTENT).
            frameLayout.addView(imageView, -1, -2);
        }

        public void loadIcon(String image) {
            // A null address loads nothing, leaving whatever the view already showed.
            if (null != image) {
                getLoader().load(imageView, Uri.parse(image), -1f, image.contains(".gif"));
            }
        }

        public void setIndex(Integer position) {
            // The index is cached as a tag so margins are rewritten only when the holder is bound
            // at a different index; position must be non-null because equals is called on it.
            if (position.equals(frameLayout.getTag(R.id.index))) {
                return;
            }
            frameLayout.setTag(R.id.index, position);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) frameLayout.getLayoutParams();
            // The first two indexes form the top row and get 3× the margin above, later rows 2×;
            // e.g. with ITEM_MARGIN at 18px, indexes 0 and 1 get 54px and index 2 gets 36px.
            params.topMargin = position < 2 ? ITEM_MARGIN * 3 : ITEM_MARGIN * 2;
            // Even indexes sit in the left column and odd ones in the right; the outer side gets
            // 2.66× the margin, truncated, and the inner side 1×, e.g. 18px gives 47px outside
            // (from 47.88) and 18px inside.
            if (position % 2 == 0) {
                // left
                params.leftMargin = (int) (ITEM_MARGIN * 2.66f);
                params.rightMargin = ITEM_MARGIN;
            } else {
                // right
                params.rightMargin = (int) (ITEM_MARGIN * 2.66f);
                params.leftMargin = ITEM_MARGIN;
            }
        }

        @Override
        public ImageLoader getLoader() {
            // Each call asks the provider again for the loader tied to this holder, so createView
            // and load both go through the same lookup.
            return ImageLoaderProvider.getLoader(this);
        }
    }
}
