/*
 * An ItemTouchHelper callback that lets LayerAdapter rows be reordered by long-press vertical
 * drag, except in selection mode; swiping is off. Each onMove step swaps layers through the
 * adapter. The dragged row gets a highlight background and a toast when the drag starts, and the
 * background is cleared in clearView.
 */
package app.layer.manager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlazo.R;

import app.util.AlertHelper;

public class LayerTouchCallback extends ItemTouchHelper.Callback {
    public final LayerAdapter adapter;

    public LayerTouchCallback(LayerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return adapter != null
                && !adapter.isSelectionMode();
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        if (adapter != null) {
            adapter.moveLayer(viewHolder.getAbsoluteAdapterPosition(), target.getAbsoluteAdapterPosition());
        }
        // Returns false because moveLayer already notifies the move, and only when the controller
        // swap succeeded.
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        viewHolder.itemView.setBackground(null);
    }

    @Override
    public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
        // Only a drag start reaches this branch; for the idle state ItemTouchHelper passes a null
        // holder, which is never touched here.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            viewHolder.itemView.setBackgroundResource(R.drawable.ic_menu_item_edit_background_touch_selected);
            AlertHelper.showToastRes(R.string.string_msg_layer_move_change);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

}
