/*
 * Renders a full-span list footer whose child views follow FooterBean's status code: 0 hides the
 * whole footer, 1 shows only the progress bar, 2 shows the message text, and 3 shows the message
 * together with the reload view.
 */
package cn.quavatro.core.component.cell;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.quavatro.core.R;
import cn.quavatro.core.bean.common.FooterBean;
import cn.quavatro.core.widget.adapter.cell.ItemCell;

public class FooterItemCell extends ItemCell<FooterBean,FooterItemCell.ViewHolder>{

    @Override
    public ViewHolder createViewHolder(ViewGroup container) {
        return new ViewHolder(container, R.layout.cell_item_footer_view);
    }

    @Override
    public void bindData(ViewHolder holder, FooterBean data, int position) {
        // Status 0 hides only the root and leaves the children as they were; a value outside 0 to
        // 3 changes nothing, so a recycled holder keeps its previous state.
        if (data.getStatus() == 0){
            holder.itemView.setVisibility(View.GONE);
        }else if (data.getStatus() == 1){
            // Every visible status sets all three children and the root, so nothing left by an
            // earlier bind on a recycled holder carries over.
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.messageView.setVisibility(View.GONE);
            holder.reloadView.setVisibility(View.GONE);
            holder.itemView.setVisibility(View.VISIBLE);
        }else if (data.getStatus() == 2){
            holder.progressBar.setVisibility(View.GONE);
            holder.messageView.setVisibility(View.VISIBLE);
            holder.reloadView.setVisibility(View.GONE);
            holder.messageView.setText(data.getMsg());
            holder.itemView.setVisibility(View.VISIBLE);
        }else if (data.getStatus() == 3){
            holder.progressBar.setVisibility(View.GONE);
            holder.messageView.setVisibility(View.VISIBLE);
            holder.reloadView.setVisibility(View.VISIBLE);
            holder.messageView.setText(data.getMsg());
            holder.itemView.setVisibility(View.VISIBLE);
        }
    }

    public static class ViewHolder extends ItemCell.ViewHolder{

        public TextView messageView;
        public View reloadView,progressBar;

        public ViewHolder(@NonNull ViewGroup container, int layoutId) {
            super(inflateView(container, layoutId));

            messageView = itemView.findViewById(R.id.text);
            reloadView = itemView.findViewById(R.id.footer_reload);
            progressBar = itemView.findViewById(R.id.progressBar);

        }

        @Override
        public boolean isFullSpan() {
            return true;
        }
    }
}
