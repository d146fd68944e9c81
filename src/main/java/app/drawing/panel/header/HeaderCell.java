/*
 * Wraps one pre-built View as a list cell: every holder it creates wraps that same view, and
 * bindData leaves it untouched.
 */
package app.drawing.panel.header;

import android.view.View;
import android.view.ViewGroup;

import cn.quavatro.core.widget.adapter.cell.ItemCell;

import com.fenlazo.module.bean.drawing.HeaderBean;

public class HeaderCell extends ItemCell<HeaderBean, ItemCell.ViewHolder> {

    private View view;

    public HeaderCell(View view){
        this.view = view;
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        return new ViewHolder(view);
    }

    @Override
    public void bindData(ViewHolder holder, HeaderBean data, int position) {

    }

    /**
     * Drops the stored view, so any later createViewHolder call passes null into the new holder.
     */
    public void clearView(){
        view = null;
    }
}
