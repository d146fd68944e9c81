/*
 * Offers four stacking actions for the selected layer, to bottom, down one, up one and to top,
 * within the layer list of the host activity's DrawingView, where the list end is top and index 0
 * is bottom. bindViews adds the four direction-tagged menu items and calls moveLayer with null,
 * which moves nothing and only sets the buttons' selected states. onClick maps a tag to moveLayer,
 * and other clicks go to the base class.
 */
package com.fenlazo.module.drawing.fragment.layer;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import cn.quavatro.drawing.DrawingView;

import com.fenlazo.R;
import com.fenlazo.module.drawing.fragment.BottomLayerItemMenuFragment;

import app.layer2.Layer;
import app.drawing.panel.DrawingPanelCallback;
import app.ui.list.picker.TitleHolder;

import java.util.List;

public class LayerDeepFragment extends BottomLayerItemMenuFragment {
    private View upButton, topButton, downButton, bottomButton;

    @Override
    public void bindViews(View rootView) {
        new TitleHolder(rootView, this)
                .setTitleRes(R.string.string_menu_layer_deep);
        super.bindViews(rootView);
        bottomButton = addIconMenuItem("bottom", R.string.icon_layer_deep_bottom, R.string.string_layer_deep_bottom);
        downButton = addIconMenuItem("down", R.string.icon_layer_deep_down, R.string.string_layer_deep_down);
        upButton = addIconMenuItem("up", R.string.icon_layer_deep_up, R.string.string_layer_deep_up);
        topButton = addIconMenuItem("top", R.string.icon_layer_deep_top, R.string.string_layer_deep_top);

        // A null direction matches no branch below, so this call only sets the initial selected
        // states.
        moveLayer(null);
    }


    @Override
    public void onClick(View v) {
        // Tags must equal the strings passed to addIconMenuItem; views with any other tag go to
        // super.onClick.
        String[] pos = new String[]{"up", "top", "down", "bottom"};
        for (int i = 0; i < pos.length; i++) {
            if (pos[i].equals(v.getTag())) {
                moveLayer(pos[i]);
                return;
            }
        }
        super.onClick(v);
    }

    public void moveLayer(String align) {
        Layer layer = getValue();

        FragmentActivity activity = getActivity();
        DrawingView drawingView = activity != null && activity instanceof DrawingPanelCallback ? ((DrawingPanelCallback) activity).getDrawingView() : null;
        // A null upButton means bindViews has not run yet, so there are no buttons to update.
        if (drawingView == null || activity == null || upButton == null) {
            return;
        }
        List<Layer> layers = drawingView.getLayerController().getLayers();
        int index = layers.indexOf(layer);
        int count = layers.size();

        // All four are cleared first, so a layer missing from the list leaves every button
        // unselected.
        upButton.setSelected(false);
        topButton.setSelected(false);
        downButton.setSelected(false);
        bottomButton.setSelected(false);

        if (count < 1 || index < 0) {
            return;
        }

        // Top removes the layer and appends it, so index 1 of 4 ends at index 3 and the layers
        // above it shift down by one; direct list edits are followed by an explicit invalidate.
        if ("top".equals(align) && index != count - 1) {
            layers.add(layers.remove(index));
            drawingView.invalidate();
        } else if ("up".equals(align) && index < count - 1) {
            drawingView.getLayerController().swapLayers(index, index + 1);
        } else if ("bottom".equals(align) && index != 0) {
            // Bottom reinserts the layer at index 0, shifting the layers before it up by one.
            layers.add(0, layers.remove(index));
            drawingView.invalidate();
        } else if ("down".equals(align) && index > 0) {
            drawingView.getLayerController().swapLayers(index, index - 1);
        }

        // The index is re-read after the move, while count stays valid because each remove is
        // paired with an add; at index 0 only up and top are selected, at count - 1 only down and
        // bottom.
        index = layers.indexOf(layer);
        if (index > 0) {
            downButton.setSelected(true);
            bottomButton.setSelected(true);
        }
        if (index < count - 1) {
            upButton.setSelected(true);
            topButton.setSelected(true);
        }

    }
}
