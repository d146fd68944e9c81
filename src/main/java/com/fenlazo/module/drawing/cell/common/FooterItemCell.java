/*
 * Renders the list footer, which shows the loading state and lets the user ask for a reload.
 * createViewHolder inflates the footer layout and makes this cell the click listener of its reload
 * view. bindData switches the progress bar, message text and reload view according to the
 * FooterBean status. A click forwards a "reload" page event to the listener given at construction.
 */
package com.fenlazo.module.drawing.cell.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.quavatro.core.bean.common.FooterBean;
import cn.quavatro.core.widget.adapter.cell.ItemCell;

import com.fenlazo.R;

import app.widget.view.ViewContainer;

import java.lang.ref.WeakReference;

public class FooterItemCell extends ItemCell<FooterBean, FooterItemCell.ViewHolder> implements View.OnClickListener {
    /**
     * Held weakly so the cell does not keep the listener alive; once the listener is collected,
     * clicks do nothing.
     */
    private WeakReference<ViewContainer.ViewEventListener> listener;

    public FooterItemCell(ViewContainer.ViewEventListener listener) {
        super();
        this.listener = listener == null ? null : new WeakReference<>(listener);
    }
    @Override
    public ItemCell.ViewHolder createViewHolder(ViewGroup parent) {
        FooterItemCell.ViewHolder holder = new ViewHolder(ItemCell.ViewHolder.inflateView(parent, R.layout.drawing_cell_item_footer_view));
        // This one cell is the click listener of every holder it creates.
        holder.reloadView.setOnClickListener(this);
        return holder;
    }

    @Override
    public void bindData(FooterItemCell.ViewHolder holder, FooterBean data, int position) {
        // Status 0 only hides the whole row, and the children keep the visibility set by an
        // earlier bind; a status outside 0 to 3 changes nothing.
        if (data.getStatus() == 0) {
            holder.itemView.setVisibility(View.GONE);
        } else if (data.getStatus() == 1) {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.text.setVisibility(View.GONE);
            holder.reloadView.setVisibility(View.GONE);
            holder.itemView.setVisibility(View.VISIBLE);
        } else if (data.getStatus() == 2) {
            holder.progressBar.setVisibility(View.GONE);
            holder.text.setVisibility(View.VISIBLE);
            holder.reloadView.setVisibility(View.GONE);
            holder.text.setText(data.getMsg());
            holder.itemView.setVisibility(View.VISIBLE);
        } else if (data.getStatus() == 3) {
            holder.progressBar.setVisibility(View.GONE);
            holder.text.setVisibility(View.VISIBLE);
            holder.reloadView.setVisibility(View.VISIBLE);
            holder.text.setText(data.getMsg());
            holder.itemView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        ViewContainer.ViewEventListener l = listener == null ? null : listener.get();
        if (l != null) {
            // Sends no view and an empty payload, so the event name "reload" is the only
            // information passed on.
            l.onPageEvent(null, "reload", "");
        }
    }

    public static class ViewHolder extends ItemCell.ViewHolder {

        public TextView text;
        public View reloadView;
        public View progressBar;

        public ViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.text);
            reloadView = itemView.findViewById(R.id.footer_reload);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }
}
