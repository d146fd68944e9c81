/*
 * Renders a ContentConvertPickerBean as a list row. createViewHolder inflates the row layout and
 * looks up the title and explain TextViews once per holder, and bindData writes the bean's title
 * and explanation into those cached views for each position.
 */
package com.fenlazo.module.cell;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.quavatro.core.widget.adapter.cell.ItemCell;

import com.fenlazo.R;
import com.fenlazo.module.bean.picker.ContentConvertPickerBean;

public class ContentConvertPickerItemCell extends ItemCell<ContentConvertPickerBean, ContentConvertPickerItemCell.ViewHolder> {
    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        return new ViewHolder(ViewHolder.inflateView(parent, R.layout.cell_item_picker_content_convert_view));
    }

    @Override
    public void bindData(ViewHolder viewHolder, ContentConvertPickerBean info, int position) {
        // String concatenation turns a null title or explanation into the literal text null
        // instead of passing null to setText.
        ViewHolder.getTitleView(viewHolder).setText("" + info.getTitle());
        ViewHolder.getExplainView(viewHolder).setText("" + info.getExplain());
    }


    public static class ViewHolder extends ItemCell.ViewHolder {
        private TextView titleView;
        private TextView explainView;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            explainView = itemView.findViewById(R.id.explain);
        }

        /**
         * Static accessors keep the view fields private to the holder while the outer cell still
         * reaches them during bindData.
         */
        public static TextView getTitleView(ViewHolder holder) {
            return holder.titleView;
        }

        public static TextView getExplainView(ViewHolder holder) {
            return holder.explainView;
        }
    }
}
