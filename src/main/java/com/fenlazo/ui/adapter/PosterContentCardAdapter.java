/*
 * Shows cards whose drawing data is already on each PosterContentBean, loading it directly into
 * the card's DrawingView on bind. Each loaded layer controller is tracked in pendingDrawings until
 * its holder is recycled, so clearItems can clear all of them before dropping the items. Missing
 * or invalid items get their drawing cleared instead, so a reused holder does not keep showing a
 * previous card.
 */
package com.fenlazo.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.core.widget.adapter.recycler.SimpleRecyclerAdapter;
import cn.quavatro.drawing.DrawingView;

import com.fenlazo.R;
import com.fenlazo.module.bean.poster.PosterContentBean;

import app.layer2.LayerListener;
import design.page.PageModel;

import java.util.ArrayList;
import java.util.List;

public class PosterContentCardAdapter extends SimpleRecyclerAdapter<PosterContentBean, PosterContentCardAdapter.ViewHolder> {

    private LayerListener touchListener;
    /**
     * Layer controllers that hold loaded data; each one appears at most once.
     */
    private final List<PageModel> pendingDrawings = new ArrayList<>();

    @Override
    public void clearItems() {
        touchListener = null;
        for (PageModel drawing : pendingDrawings) {
            drawing.clear();
        }
        pendingDrawings.clear();
        super.clearItems();
    }

    @Override
    public void onBindViewHolder(@NonNull PosterContentCardAdapter.ViewHolder holder, int position) {
        PosterContentBean bean = getItem(position);
        // Loads only with a drawing view and a valid bean; otherwise the else branch clears
        // whatever a reused holder last showed.
        if (holder.drawingView != null && bean != null && bean.isValid()) {
            holder.drawingView.getLayerController().load(bean.getData());
            // The contains check keeps a holder that is bound again from being listed twice.
            if (!pendingDrawings.contains(holder.drawingView.getLayerController())) {
                pendingDrawings.add(holder.drawingView.getLayerController());
            }
        } else if (holder.drawingView != null) {
            holder.drawingView.getLayerController().clear();
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(getLayoutInflater(parent).inflate(R.layout.pager_item_hearty_card_view, parent, false));
    }

    @Override
    public void onViewRecycled(@NonNull PosterContentCardAdapter.ViewHolder holder) {
        // Stops tracking the controller without clearing its drawing.
        pendingDrawings.remove(holder.drawingView.getLayerController());
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull PosterContentCardAdapter.ViewHolder holder) {
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public DrawingView drawingView;

        public ViewHolder(View view) {
            super(view);
            drawingView = view.findViewById(R.id.drawing);
        }
    }

    public void setTouchListener(LayerListener touchListener) {
        this.touchListener = touchListener;
    }
}
