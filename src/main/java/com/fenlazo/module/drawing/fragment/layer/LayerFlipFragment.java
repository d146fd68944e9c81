/*
 * Toggles horizontal and vertical mirroring of the selected layer and shows each axis's state with
 * a two-state icon. bindViews adds the two tagged menu items, keeps their icon text views and sets
 * the icons from the content's flip flags; onClick inverts the matching flag and updates that
 * icon.
 */
package com.fenlazo.module.drawing.fragment.layer;

import android.view.View;
import android.widget.TextView;

import com.fenlazo.R;
import com.fenlazo.module.drawing.fragment.BottomLayerItemMenuFragment;

import app.layer2.Layer;
import app.ui.list.picker.TitleHolder;

/**
 * 图层的变换操作
 */
public class LayerFlipFragment extends BottomLayerItemMenuFragment<Layer> {
    /**
     * Set in bindViews; onClick uses them without null checks, so clicks must come after binding.
     */
    private TextView horizontalIcon, verticalIcon;

    @Override
    public void bindViews(View rootView) {
        new TitleHolder(rootView, this)
                .setTitleRes(R.string.string_layer_flip);
        super.bindViews(rootView);

        View item = addIconMenuItem("horizontal_flip", R.string.icon_layer_horizontal_flip_a, R.string.string_layer_horizontal_flip);
        horizontalIcon = item.findViewById(R.id.icon);

        item = addIconMenuItem("vertical_flip", R.string.icon_layer_vertical_flip_a, R.string.string_layer_vertical_flip);
        verticalIcon = item.findViewById(R.id.icon);


        // With no layer bound, both icons keep their default _a variant.
        Layer layer = getValue();
        if (layer == null) {
            return;
        }
        horizontalIcon.setText(layer.getContent().isFlipX() ? R.string.icon_layer_horizontal_flip_b : R.string.icon_layer_horizontal_flip_a);
        verticalIcon.setText(layer.getContent().isFlipY() ? R.string.icon_layer_vertical_flip_b : R.string.icon_layer_vertical_flip_a);
    }

    @Override
    public void onClick(View v) {
        Layer layer = getValue();
        if (layer == null) {
            return;
        }
        if ("horizontal_flip".equals(v.getTag())) {
            // The new flag is read from the content's current value, so repeated taps alternate
            // between flipped and unflipped.
            boolean flagX = !layer.getContent().isFlipX();
            layer.setFlipX(flagX);
            horizontalIcon.setText(flagX ? R.string.icon_layer_horizontal_flip_b : R.string.icon_layer_horizontal_flip_a);
        } else if ("vertical_flip".equals(v.getTag())) {
            boolean flagY = !layer.getContent().isFlipY();
            layer.setFlipY(flagY);
            verticalIcon.setText(flagY ? R.string.icon_layer_vertical_flip_b : R.string.icon_layer_vertical_flip_a);
        } else {
            // Other clicks reach the base class only when a layer is bound, because the null check
            // above returns first.
            super.onClick(v);
        }
    }
}
