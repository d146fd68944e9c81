/*
 * Shows a list of poster covers followed by one trailing "more" cell whenever the list is
 * non-empty. getItemCount adds the extra slot and getItem returns null for it. onBindViewHolder
 * uses that null to switch the cell between the cover image and the more view. Each cover's width
 * is picked from two fixed sizes by its ratio, and the image's aspect ratio is set from the same
 * value.
 */
package com.fenlazo.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.core.widget.adapter.recycler.SimpleRecyclerAdapter;

import com.fenlazo.R;
import com.fenlazo.module.bean.PosterBean;
import com.facebook.drawee.view.SimpleDraweeView;

import app.file.DeviceUtils;

public class ItemPosterBucketAdapter extends SimpleRecyclerAdapter<PosterBean, ItemPosterBucketAdapter.ViewHolder> {

    /**
     * Width for posters whose ratio is 200 or more; the ratio is read in hundredths, so 200 means
     * an aspect ratio of 2.0.
     */
    public static final int largeWidth = DeviceUtils.dpToPx(150f);
    public static final int smallWidth = DeviceUtils.dpToPx(100f);

    // one extra cell at the end for the "more" entry
    @Override
    public int getItemCount() {
        int count = super.getItemCount();
        return count > 0 ? (count + 1) : 0;
    }

    @Override
    public PosterBean getItem(int position) {
        // With 3 posters the count is 4, so position 3 (the more cell) returns null; any position
        // past it also returns null instead of reaching the base list.
        if (position >= getItemCount() - 1) {
            return null;
        }
        return super.getItem(position);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemPosterBucketAdapter.ViewHolder holder, int position) {
        PosterBean bean = getItem(position);
        if (bean == null) {
            holder.iconView.setVisibility(View.GONE);
            holder.moreView.setVisibility(View.VISIBLE);
            return;
        }
        ViewGroup.LayoutParams params = holder.iconView.getLayoutParams();
        // Ratio 250 gives largeWidth with aspect 2.5; ratio 150 gives smallWidth with aspect 1.5.
        if (bean.getRatio() >= 200) {
            params.width = largeWidth;
        } else {
            params.width = smallWidth;
        }
        holder.iconView.setLayoutParams(params);
        // Both visibilities are set on every bind because a recycled holder may last have shown
        // the more cell.
        holder.iconView.setVisibility(View.VISIBLE);
        holder.moreView.setVisibility(View.GONE);

        holder.iconView.setAspectRatio(bean.getRatio() / 100f);
        holder.iconView.setImageURI(bean.getCover());
    }

    @NonNull
    @Override
    public ItemPosterBucketAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(getLayoutInflater(parent).inflate(R.layout.cell_item_poster_preview_view, parent, false));
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView iconView;
        public View moreView;

        public ViewHolder(View view) {
            super(view);
            iconView = view.findViewById(R.id.icon);
            moreView = view.findViewById(R.id.more);
        }
    }
}
