/*
 * Lets the user choose which other layers share a relation with the selected layer, and stores the
 * choice when the panel is destroyed. setupRecycler fills RelationRecyclerAdapter with the layers
 * the selected one can contain, flattening groups, and preselects those already carrying its
 * relation key; if none qualify, it closes with a warning. Taps toggle selection. onDestroy writes
 * a fresh key to the selected layer and each chosen layer, or clears the selected layer's key when
 * nothing is chosen, then asks the parent to match the key.
 */
package com.fenlazo.module.drawing.fragment.layer;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.core.widget.adapter.recycler.SimpleSelectRecyclerAdapter;
import cn.quavatro.core.widget.adapter.recycler.manager.CellLinearLayoutManager;

import com.fenlazo.R;
import com.fenlazo.module.drawing.fragment.BottomLayerRecyclerFragment;
import com.fenlazo.module.drawing.widget.LayerPreView;

import app.cache.CacheStore;
import app.device.util.ClickFilter;
import app.layer2.GroupLayer;
import app.layer2.Layer;
import app.layer2.LayerCollection;
import app.util.AlertHelper;
import app.ui.list.picker.TitleHolder;

import java.util.List;

/**
 * 图层层级关系选择
 */
public class LayerRelationFragment extends BottomLayerRecyclerFragment<Layer> {
    /**
     * Created with the fragment so it exists before setupRecycler and still holds the selection
     * when onDestroy runs.
     */
    private final RelationRecyclerAdapter relationAdapter;

    public LayerRelationFragment() {
        this.relationAdapter = new RelationRecyclerAdapter();
    }

    @Override
    public void bindViews(View rootView) {
        new TitleHolder(rootView, this)
                .setTitleRes(R.string.string_select_layer_content_relation);
        super.bindViews(rootView);
    }

    @Override
    public void setupRecycler(CustomRecyclerView recycler) {
        Layer active = getValue();
        LayerCollection group = getLayerHost();

        // With no host collection or no bound layer, the adapter stays empty.
        this.relationAdapter.collectRelatedLayers(group != null ? group.getLayers2(true) : null, active);
        if (this.relationAdapter.getItemCount() < 1) {
            // An empty list means no layer can be related, so the panel closes and warns instead
            // of showing an empty row.
            this.close();
            AlertHelper.showWarningRes(this.getActivity(), R.string.string_msg_error_select_relation_layer, 0);
            return;
        }

        CellLinearLayoutManager layoutManager = new CellLinearLayoutManager(recycler.getContext(), RecyclerView.HORIZONTAL, false);
        recycler.setLayoutManager(layoutManager);
        recycler.setHasFixedSize(true);
        recycler.setAdapter(relationAdapter);
    }

    @Override
    public void onItemClick2(RecyclerView parent, View view, RecyclerView.ViewHolder holder, int position, float touchX, float touchY) {
        if (CacheStore.getByClass(ClickFilter.class).isFastClick()) {
            return;
        }
        // Toggles the tapped row with triggerEvent true, unlike the false used while preselecting.
        relationAdapter.updateSelection(position, !relationAdapter.isSelected(position), true);
    }

    @Override
    public void onDestroy() {
        Layer active = getValue();
        if (active != null) {
            // These positions index into the adapter items, so they must be read before clearItems
            // below.
            List<Integer> selectIndex = relationAdapter.getSelectedPositions();
            if (selectIndex.size() < 1) {
                active.getContent().setRelation(null);
            } else {
                // The current time in milliseconds as a decimal string becomes a new key; layers
                // deselected this time keep their old key, and only the chosen ones and the
                // selected layer get the new one.
                String key = System.currentTimeMillis() + "";
                active.getContent().setRelation(key);
                for (int index : selectIndex) {
                    Layer layer = relationAdapter.getItem(index);
                    layer.getContent().setRelation(key);
                }
                if (active.getParent() != null) {
                    // The parent gets the new key and the selected layer's content value, and this
                    // happens only when the layer has a parent.
                    active.getParent().matchesProperty(key, active.getContentValue());
                }
            }
        } else {
            AlertHelper.showWarningRes(this.getActivity(), R.string.string_msg_error_relation_layer, 0);
        }
        // Runs on every path, after the selection has been read.
        relationAdapter.clearItems();
        super.onDestroy();
    }

    public static class RelationRecyclerAdapter extends SimpleSelectRecyclerAdapter<Layer, RelationRecyclerAdapter.ViewHolder> {
        public RelationRecyclerAdapter() {
            // Select mode is turned on before any items are added or preselected.
            this.setSelectMode(true);
        }

        /**
         * 收集可与指定图层关联的图层，分组图层递归展开
         */
        public void collectRelatedLayers(List<Layer> layers, Layer first) {
            // Recursion walks into GroupLayer children, but groups themselves are never added, and
            // the selected layer is skipped at every depth; items are appended, so calling this
            // twice duplicates them.
            if (layers == null || first == null) {
                return;
            }
            int count = layers.size();
            for (int i = 0; i < count; i++) {
                Layer layer = layers.get(i);
                if (layer == null || first == layer) {
                    continue;
                }
                if (layer instanceof GroupLayer) {
                    collectRelatedLayers(((GroupLayer) layer).getLayerList(), first);
                    continue;
                }
                // canContain decides eligibility; a layer that passes and whose relation equals
                // the selected layer's non-empty relation is added and preselected.
                boolean able = first.canContain(layer);
                if (able) {
                    getItems().add(layer);
                    if (!TextUtils.isEmpty(first.getContent().getRelation()) && first.getContent().getRelation().equals(layer.getContent().getRelation())) {
                        // The position is getItemCount() - 1 because the layer was just appended.
                        this.updateSelection(getItemCount() - 1, true, false);
                    }
                }
            }
        }

        @Override
        public void bindItem(@NonNull ViewHolder holder, Layer layer, int position, boolean selected, boolean triggerEvent) {
            // Each cell only sets its preview to the layer at that position.
            holder.preView.setLayer(layer);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View cell = getLayoutInflater(parent).inflate(R.layout.drawing_cell_item_relation_layer_item, parent, false);
            return new ViewHolder(cell);
        }

        public static class ViewHolder extends RecyclerView.ViewHolder {
            public LayerPreView preView;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                preView = itemView.findViewById(R.id.layer);
            }
        }
    }
}
