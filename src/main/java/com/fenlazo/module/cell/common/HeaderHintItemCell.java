/*
 * Shows a hint header built from two string resource ids, one for the icon view and one for the
 * message, both shown in TextViews. Each holder gets its own rounded background in the hint colour
 * when created, and reports itself as full-span.
 */
package com.fenlazo.module.cell.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.quavatro.core.widget.adapter.cell.ItemCell;

import com.fenlazo.R;
import com.fenlazo.module.bean.common.HeaderHintBean;

import app.file.DeviceUtils;
import drawable.RoundRectDrawable;

public class HeaderHintItemCell extends ItemCell<HeaderHintBean, HeaderHintItemCell.ViewHolder> {
    public HeaderHintItemCell() {
    }

    @Override
    public HeaderHintItemCell.ViewHolder createViewHolder(ViewGroup parent) {
        return new HeaderHintItemCell.ViewHolder(HeaderHintItemCell.ViewHolder.inflateView(parent, R.layout.cell_item_header_hint_view));
    }

    @Override
    public void bindData(HeaderHintItemCell.ViewHolder holder, HeaderHintBean data, int position) {
        // Zero means unset for either id; the matching setText is skipped, so a reused holder
        // keeps its earlier icon or text.
        if (data.getIcon() != 0) {
            holder.iconView.setText(data.getIcon());
        }
        if (data.getText() != 0) {
            holder.textView.setText(data.getText());
        }
    }

    public static class ViewHolder extends ItemCell.ViewHolder {
        public TextView iconView;
        public TextView textView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // The background is built once per holder rather than on every bind, from 6dp
            // converted to pixels and the colorHeaderHintBackground colour.
            itemView.setBackground(new RoundRectDrawable(DeviceUtils.dpToPx(6.0f), DeviceUtils.getAppResources().getColor(R.color.colorHeaderHintBackground)));
            iconView = itemView.findViewById(R.id.icon);
            textView = itemView.findViewById(R.id.text);
        }

        @Override
        public boolean isFullSpan() {
            return true;
        }
    }
}
