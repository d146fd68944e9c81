/*
 * A popup that lists a DrawingView's layers through LayerAdapter, with drag reordering through
 * LayerTouchCallback and a bar of back, delete, lock, visibility and group buttons. show attaches
 * the adapter and opens the window. Row taps and button clicks change layers directly and report
 * the chosen layer to a LayerActionListener. Each button's tag ("lock", "visible", "group" and so
 * on) holds the action its next click performs; onClick reads it back, and updateButtons
 * recomputes tags and visibility after each change. dismiss first leaves selection mode when it is
 * on, so only a second call releases the adapter and listener and closes the window.
 */
package app.layer.manager;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.drawing.DrawingView;

import com.fenlazo.R;
import com.fenlazo.module.widget.ImageTextView;

import app.core.AppContext;
import app.cache.CacheStore;
import app.device.util.ClickFilter;
import app.layer2.PlainBitmapLayer;
import app.layer2.GroupLayer;
import app.layer2.Layer;
import app.util.AlertHelper;

import java.util.List;

public class LayerManagerWindow extends PopupWindow implements CustomRecyclerView.OnItemClickListener, View.OnClickListener {
    private final LayerAdapter adapter;

    private ImageTextView groupButton, backButton, deleteButton, lockButton, visibleButton;

    private LayerActionListener listener;

    public LayerManagerWindow(Context context) {
        super(context);
        setAnimationStyle(R.style.LayerManagerWindowAnimation);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View root = layoutInflater.inflate(R.layout.drawing_layer_manage_window, null);
        CustomRecyclerView recyclerView = root.findViewById(R.id.recycler);

        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        adapter = new LayerAdapter(layoutInflater);
        recyclerView.setAdapter(adapter);
        // Adds long-press vertical drag reordering to the list.
        ItemTouchHelper touchHelper = new ItemTouchHelper(new LayerTouchCallback(adapter));
        touchHelper.attachToRecyclerView(recyclerView);
        recyclerView.setOnItemClickListener(this);

        setContentView(root);
        setFocusable(true);
        setOutsideTouchable(true);
        // A BitmapDrawable with no bitmap draws nothing, giving the popup a non-null but invisible
        // background.
        setBackgroundDrawable(new BitmapDrawable((Resources) null, (Bitmap) null));

        deleteButton = root.findViewById(R.id.id_btn_delete);
        deleteButton.setOnClickListener(this);
        backButton = root.findViewById(R.id.bottom_menu_back);
        backButton.setOnClickListener(this);
        lockButton = root.findViewById(R.id.id_btn_lock);
        lockButton.setOnClickListener(this);
        visibleButton = root.findViewById(R.id.id_btn_visible);
        visibleButton.setOnClickListener(this);
        groupButton = root.findViewById(R.id.id_btn_group);
        groupButton.setOnClickListener(this);
        // Clicks on the root view are routed to onClick as well.
        root.setOnClickListener(this);
    }

    /**
     * In selection mode the back button is highlighted and tagged "true". The group button appears
     * only with two or more layers selected, and delete, lock and visibility appear once any layer
     * is selected. In single mode, a layer other than a PlainBitmapLayer gets buttons, but a
     * locked one only gets the unlock action. The group button appears only for a GroupLayer,
     * where it dissolves the group. In every other case all action buttons are hidden.
     */
    private void updateButtons(Layer layer) {
        if (adapter.isSelectionMode()) {
            int count = adapter.getSelectedLayers().size();
            backButton.setTextColor(AppContext.getColor(cn.quavatro.ui.R.color.colorAccent));
            backButton.setTag("true");
            if (count > 1) {
                groupButton.setVisibility(View.VISIBLE);
                updateGroupButton(true);
            } else {
                groupButton.setVisibility(View.GONE);
            }
            if (count > 0) {
                deleteButton.setVisibility(View.VISIBLE);
                lockButton.setVisibility(View.VISIBLE);
                visibleButton.setVisibility(View.VISIBLE);
                // Keeps the lock button's pending action across refreshes: "unlock" stays, and any
                // other tag, including none on first entry, becomes "lock".
                updateLockButton(!"unlock".equals(lockButton.getTag()));
                // Likewise "visible" stays, and any other tag becomes "gone".
                updateVisibleButton("visible".equals(visibleButton.getTag()));
            } else {
                deleteButton.setVisibility(View.GONE);
                lockButton.setVisibility(View.GONE);
                visibleButton.setVisibility(View.GONE);
            }
        } else if (layer != null && !(layer instanceof PlainBitmapLayer)) {
            backButton.setTextColor(AppContext.getColor(R.color.layer_menu_icon));
            backButton.setTag(null);
            if (layer.getContent().isLock()) {
                groupButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                visibleButton.setVisibility(View.GONE);
                lockButton.setVisibility(View.VISIBLE);
                updateLockButton(false);
            } else {
                deleteButton.setVisibility(View.VISIBLE);
                groupButton.setVisibility(layer instanceof GroupLayer ? View.VISIBLE : View.GONE);
                updateGroupButton(false);
                visibleButton.setVisibility(View.VISIBLE);
                lockButton.setVisibility(View.VISIBLE);
                updateLockButton(true);
                // A hidden layer passes true, so the button offers "visible"; a visible layer gets
                // "gone".
                updateVisibleButton(!layer.getContent().isVisible());
            }
        } else {
            backButton.setTextColor(AppContext.getColor(R.color.layer_menu_icon));
            backButton.setTag(null);
            groupButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            visibleButton.setVisibility(View.GONE);
            lockButton.setVisibility(View.GONE);
        }
    }

    /**
     * true tags the button "group" (merge the selection); false tags it "dissolve".
     */
    private void updateGroupButton(boolean group) {
        if (group) {
            groupButton.setText(R.string.icon_group);
            groupButton.setTag("group");
        } else {
            groupButton.setText(R.string.icon_ungroup);
            groupButton.setTag("dissolve");
        }
    }

    /**
     * true sets the "lock" tag, which onClick reads as "lock the selection"; false sets "unlock".
     */
    private void updateLockButton(boolean unlock) {
        if (unlock) {
            lockButton.setText(R.string.icon_lock_1);
            lockButton.setTag("lock");
        } else {
            lockButton.setText(R.string.icon_unlock_1);
            lockButton.setTag("unlock");
        }
    }

    /**
     * true sets the "visible" tag, which onClick reads as "make the selection visible"; false sets
     * "gone".
     */
    private void updateVisibleButton(boolean visible) {
        if (visible) {
            visibleButton.setText(R.string.icon_layer_visible_2);
            visibleButton.setTag("visible");
        } else {
            visibleButton.setText(R.string.icon_layer_gone_2_2);
            visibleButton.setTag("gone");
        }
    }

    @Override
    public void dismiss() {
        // While in selection mode with rows present, dismissing only returns to single mode and
        // keeps the window open.
        if (adapter.isSelectionMode() && adapter.getItemCount() > 0) {
            adapter.setSelectionMode(false);
            updateButtons(null);
            return;
        }
        // A hidden selected layer is reported as no selection before the window closes.
        if (adapter.getSelectedLayer() != null
                && !adapter.getSelectedLayer().getContent().isVisible()
                && listener != null) {
            listener.onLayerSelected(null);
        }
        listener = null;
        adapter.release();
        super.dismiss();
    }

    /**
     * Returns without showing anything for a null view, and shows a toast when there are no
     * layers. The window is opened only when it is not already showing, so later calls only rebind
     * the adapter and listener.
     */
    public void show(DrawingView view, Layer layer, LayerActionListener listener) {
        if (view == null) {
            return;
        }
        if (view.getLayerController().getLayerCount() < 1) {
            AlertHelper.showToastRes(R.string.string_msg_layer_empty);
            return;
        }
        if (!isShowing() && view != null) {
            super.showAtLocation((View) view.getParent(), Gravity.TOP | Gravity.RIGHT, 0, 0);
        }
        this.listener = listener;
        int index = adapter.attach(view, layer);
        updateButtons(layer);
        if (index >= 0) {
            View menuContent = getContentView();
            CustomRecyclerView recyclerView = menuContent.findViewById(R.id.recycler);
            // Converts the controller index to a row: with 6 layers, index 1 becomes row 4.
            index = view.getLayerController().getLayerCount() - 1 - index;
            recyclerView.scrollToPosition(Math.max(0, index));
        }
    }

    @Override
    public void onItemClick2(RecyclerView parent, View itemView, RecyclerView.ViewHolder viewHolder, int position, float x, float y) {
        // Taps are ignored while the shared ClickFilter reports a fast click.
        if (CacheStore.getByClass(ClickFilter.class).isFastClick()) {
            return;
        }
        Layer layer = adapter == null ? null : adapter.getLayerAt(position);
        // With no listener set, taps on rows do nothing.
        if (layer != null && viewHolder instanceof LayerAdapter.LayerViewHolder && listener != null) {
            if (adapter.isSelectionMode()) {
                // The row highlight takes the layer's new membership returned by toggleSelection.
                viewHolder.itemView.setSelected(adapter.toggleSelection(layer));
                updateButtons(null);
                return;
            }
            // Tapping the layer that is already selected opens it for editing and closes the
            // window. Single mode is active here, so this dismiss fully closes.
            if (layer == adapter.getSelectedLayer()) {
                listener.onLayerEdit(layer, true);
                dismiss();
            } else {
                adapter.selectLayer(layer);
                ((LayerAdapter.LayerViewHolder) viewHolder).setState(2);
                updateButtons(layer);
                // A locked layer is highlighted in the list, but the listener is told that nothing
                // is selected.
                if (!layer.getContent().isLock()) {
                    listener.onLayerSelected(layer);
                } else {
                    listener.onLayerSelected(null);
                }
            }
        }
    }

    @Override
    public boolean onItemLongClick2(RecyclerView parent, View itemView, RecyclerView.ViewHolder viewHolder, int position, float x, float y) {
        return false;
    }

    public interface LayerActionListener {
        void onLayerEdit(Layer layer, boolean background);

        void onLayerSelected(Layer layer);
    }

    @Override
    public void onClick(View v) {
        if (CacheStore.getByClass(ClickFilter.class).isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.bottom_menu_back: {
                // Entering selection mode clears the listener's selection; leaving it does not
                // notify.
                adapter.setSelectionMode(!adapter.isSelectionMode());
                if (adapter.isSelectionMode() && listener != null) {
                    listener.onLayerSelected(null);
                }
                updateButtons(null);
                break;
            }
            case R.id.id_btn_delete: {
                // deleteSelected handles both modes; the buttons are then reset as for no
                // selection.
                adapter.deleteSelected();
                updateButtons(null);
                break;
            }
            case R.id.id_btn_lock: {
                if (adapter.isSelectionMode()) {
                    List<Layer> layers = adapter.getSelectedLayers();
                    if (layers.size() < 1) {
                        AlertHelper.showToastRes(R.string.string_msg_error_select_layer);
                        return;
                    }
                    if (lockButton != null) {
                        // The "lock" tag locks every selected layer and flips the button to
                        // "unlock"; any other tag unlocks them all. All rows are then rebound to
                        // show the new states.
                        boolean lock = "lock".equals(lockButton.getTag());
                        updateLockButton(!lock);
                        for (Layer layer : layers) {
                            layer.getContent().setLock(lock);
                        }
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    if (adapter.getSelectedLayer() != null) {
                        // Toggles the lock of the single selected layer. Unlocking reports the
                        // layer as selected again, matching a tap, where a locked layer is
                        // reported as null; locking does not notify.
                        adapter.getSelectedLayer().setLock(!adapter.getSelectedLayer().getContent().isLock());
                        if (listener != null && !adapter.getSelectedLayer().getContent().isLock()) {
                            listener.onLayerSelected(adapter.getSelectedLayer());
                        }
                        updateButtons(adapter.getSelectedLayer());
                    }
                }
                break;
            }
            case R.id.id_btn_visible: {
                if (adapter.isSelectionMode()) {
                    List<Layer> layers = adapter.getSelectedLayers();
                    if (layers.size() < 1) {
                        AlertHelper.showToastRes(R.string.string_msg_error_select_layer);
                        return;
                    }
                    if (visibleButton != null) {
                        // The "visible" tag shows every selected layer and flips the button to
                        // "gone"; any other tag hides them.
                        boolean visible = "visible".equals(visibleButton.getTag());
                        updateVisibleButton(!visible);
                        for (Layer layer : layers) {
                            layer.setVisible(visible);
                        }
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    if (adapter.getSelectedLayer() != null) {
                        // Flips visibility and refreshes only the visibility button; the listener
                        // is not notified.
                        adapter.getSelectedLayer().setVisible(!adapter.getSelectedLayer().getContent().isVisible());
                        updateVisibleButton(!adapter.getSelectedLayer().getContent().isVisible());
                    }
                }
                break;
            }
            case R.id.id_btn_group: {
                if (adapter.isSelectionMode()) {
                    List<Layer> layers = adapter.getSelectedLayers();
                    // Grouping needs at least two selected layers.
                    if (layers.size() < 2) {
                        AlertHelper.showToastRes(R.string.string_msg_error_select_layer_group);
                        return;
                    }
                    if (adapter.getDrawingView() != null) {
                        GroupLayer group = adapter.getDrawingView().getLayerController()
                                .groupLayers(layers.toArray(new Layer[layers.size()]));
                        // Selection mode is left whether or not grouping succeeded; on success the
                        // new group becomes the selected layer and is reported to the listener.
                        adapter.setSelectionMode(false);
                        if (group != null) {
                            if (listener != null) {
                                listener.onLayerSelected(group);
                            }
                            adapter.selectLayer(group);
                            updateButtons(group);
                        }
                    }
                } else {
                    if (adapter.getSelectedLayer() != null && adapter.getSelectedLayer() instanceof GroupLayer) {
                        ((GroupLayer) adapter.getSelectedLayer()).ungroupSelf();
                        adapter.selectLayer(null);
                        adapter.notifyDataSetChanged();
                        if (listener != null) {
                            listener.onLayerSelected(null);
                        }
                        updateButtons(null);
                    }
                }
                break;
            }
            case cn.quavatro.ui.R.id.root:
                dismiss();
                break;
        }
    }

}
