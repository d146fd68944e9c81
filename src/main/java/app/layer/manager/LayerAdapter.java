/*
 * Adapts the layer list of an attached DrawingView's layer controller to a RecyclerView, in
 * reverse order, so the last entry of the controller's list is row 0. Row positions and controller
 * indexes are converted with count - 1 - index throughout. There are two modes. In single mode one
 * selectedLayer is tracked and each row shows a lock, hidden or "more" icon through
 * LayerViewHolder.setState. In selection mode toggled layers collect in selectedLayers and rows
 * show a select icon. Until attach is called, or after release, getItemCount is 0 and no rows are
 * shown.
 */
package app.layer.manager;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.drawing.DrawingView;

import com.fenlazo.R;
import com.fenlazo.module.drawing.widget.LayerPreView;

import app.layer2.Layer;
import app.util.AlertHelper;

import java.util.ArrayList;
import java.util.List;

public class LayerAdapter extends RecyclerView.Adapter<LayerAdapter.LayerViewHolder> {
    private DrawingView drawingView;

    private boolean selectionMode;

    private Layer selectedLayer;

    public final List<Layer> selectedLayers = new ArrayList<>();
    public final LayoutInflater inflater;


    public LayerAdapter(@NonNull LayoutInflater inflater) {
        this.inflater = inflater;
    }

    /**
     * In selection mode every collected layer is removed and all rows are redrawn; an empty
     * selection only shows an error. Otherwise only the single selected layer is removed, and only
     * its row is notified.
     */
    public void deleteSelected() {
        if (isSelectionMode()) {
            if (selectedLayers.size() < 1) {
                AlertHelper.showErrorRes(null, R.string.string_msg_error_select_layer, 0);
                return;
            }
            for (Layer layer : selectedLayers) {
                layer.removeFromParent();
            }
            selectedLayers.clear();
            notifyDataSetChanged();
        } else {
            if (drawingView == null || selectedLayer == null) {
                return;
            }
            // Index and count are read before removal so the row position refers to the list as it
            // was: with 4 layers, controller index 1 is row 4 - 1 - 1 = 2.
            int index = drawingView.getLayerController().indexOfLayer(selectedLayer);
            int count = getItemCount();
            selectedLayer.removeFromParent();
            selectedLayer = null;
            // A negative index means no row position can be computed, so no removal is notified.
            if (index >= 0) {
                notifyItemRemoved(count - 1 - index);
            }
        }
    }

    /**
     * Drops the view and both selections without notifying; getItemCount then returns 0.
     */
    public void release() {
        drawingView = null;
        selectedLayer = null;
        selectedLayers.clear();
    }

    public Layer getSelectedLayer() {
        return selectedLayer;
    }

    public DrawingView getDrawingView() {
        return drawingView;
    }

    /**
     * A row past the end, or an unattached adapter, gives null. For example, with 5 layers row 0
     * reads controller index 4.
     */
    public Layer getLayerAt(int index) {
        List<Layer> data = drawingView == null ? null : drawingView.getLayerController().getLayers();
        // the list shows the topmost layer first
        if (data != null && index < data.size()) {
            return data.get(data.size() - index - 1);
        }
        return null;
    }

    public List<Layer> getSelectedLayers() {
        return selectedLayers;
    }

    @Override
    public int getItemCount() {
        return drawingView == null ? 0 : drawingView.getLayerController().getLayers().size();
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * Both row positions become controller indexes: with 4 layers, rows 0 and 1 become indexes 3
     * and 2. The move is notified only when the controller reports a successful swap, so the rows
     * never drift from the model.
     */
    public final void moveLayer(int oldIndex, int newIndex) {
        int count = getItemCount() - 1;
        if (drawingView != null && drawingView.getLayerController().swapLayers(count - oldIndex, count - newIndex)) {
            super.notifyItemMoved(oldIndex, newIndex);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull LayerViewHolder holder, int position) {
        // A row without a layer is left as it was last bound.
        Layer layer = getLayerAt(position);
        if (layer == null) return;

        holder.preview.setLayer(layer);
        // In selection mode the highlight follows membership in selectedLayers, and the option
        // icon is hidden.
        if (selectionMode) {
            holder.optionIcon.setVisibility(View.GONE);
            holder.selectIcon.setVisibility(View.VISIBLE);
            holder.itemView.setSelected(selectedLayers.contains(layer));
        } else {
            // States take precedence in this order: selected (2), then locked (1), then hidden
            // (3), then plain (0). A selected layer that is locked therefore still shows the
            // "more" icon.
            if (selectedLayer == layer) {
                holder.setState(2);
            } else {
                if (layer.getContent().isLock()) {
                    holder.setState(1);
                } else if (!layer.getContent().isVisible()) {
                    holder.setState(3);
                } else {
                    holder.setState(0);
                }
            }
        }
    }

    @NonNull
    @Override
    public LayerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LayerViewHolder(inflater.inflate(R.layout.drawing_cell_item_manger_layer_item, parent, false));
    }

    /**
     * Only the previously selected row is refreshed, so it loses its highlight; the new row is not
     * refreshed here. Returns the controller index of newSelect, or -1 when there is no view or
     * newSelect is null.
     */
    public int selectLayer(Layer newSelect) {
        if (drawingView == null || selectedLayer == null) {
            this.selectedLayer = newSelect;
        } else {
            int index = drawingView.getLayerController().indexOfLayer(selectedLayer);
            this.selectedLayer = newSelect;
            if (index >= 0) {
                notifyItemChanged(getItemCount() - 1 - index);
            }
        }
        return drawingView == null || newSelect == null ? -1 : drawingView.getLayerController().indexOfLayer(newSelect);
    }

    /**
     * Sets the view and the single selection and rebinds every row; selectionMode and
     * selectedLayers are left untouched. Returns the controller index of current, or -1.
     */
    public int attach(DrawingView view, Layer current) {
        drawingView = view;
        selectedLayer = current;
        notifyDataSetChanged();
        return drawingView == null || current == null ? -1 : drawingView.getLayerController().indexOfLayer(current);
    }

    /**
     * Switching in either direction clears both the single and the multiple selection; setting the
     * mode it already has does nothing.
     */
    public void setSelectionMode(boolean mode) {
        if (selectionMode == mode) return;
        selectionMode = mode;
        selectedLayer = null;
        selectedLayers.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the layer's new membership so the caller can set the row highlight itself, since no
     * notify is made here; null returns false.
     */
    public boolean toggleSelection(Layer layer) {
        if (layer == null) {
            return false;
        }
        if (selectedLayers.contains(layer)) {
            selectedLayers.remove(layer);
            return false;
        }
        selectedLayers.add(layer);
        return true;
    }

    public static class LayerViewHolder extends RecyclerView.ViewHolder {
        public LayerPreView preview;
        public ImageView optionIcon;

        public ImageView selectIcon;

        public LayerViewHolder(@NonNull View itemView) {
            super(itemView);
            preview = itemView.findViewById(R.id.layer);
            optionIcon = itemView.findViewById(R.id.option);
            selectIcon = itemView.findViewById(R.id.select);
        }

        /**
         * Used only outside selection mode, so the select icon is always hidden. State 1 shows the
         * lock icon, 2 shows "more" with the row highlighted, 3 shows the hidden icon, and any
         * other value shows no icon. Each icon is stored with a matching tag string.
         */
        public void setState(int state) {
            selectIcon.setVisibility(View.GONE);
            switch (state) {
                case 1: {
                    optionIcon.setTag("lock");
                    optionIcon.setImageResource(R.mipmap.ic_layer_lock);
                    optionIcon.setVisibility(View.VISIBLE);
                    itemView.setSelected(false);
                    break;
                }
                case 2: {
                    optionIcon.setTag("more");
                    optionIcon.setImageResource(R.mipmap.ic_layer_more);
                    optionIcon.setVisibility(View.VISIBLE);
                    itemView.setSelected(true);
                    break;
                }
                case 3: {
                    optionIcon.setTag("visible");
                    optionIcon.setImageResource(R.mipmap.ic_layer_visible);
                    optionIcon.setVisibility(View.VISIBLE);
                    itemView.setSelected(false);
                    break;
                }
                default: {
                    optionIcon.setTag("");
                    optionIcon.setVisibility(View.GONE);
                    itemView.setSelected(false);
                    break;
                }
            }
        }
    }
}
