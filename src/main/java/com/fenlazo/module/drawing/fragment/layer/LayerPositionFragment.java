/*
 * Nudges the selected layer one unit at a time with four direction keys. Each key reports both
 * press changes and single taps to moveLayerByKey, which turns the key id into a unit offset,
 * moves the layer, and tells the owning LayerCollection that the layer changed.
 */
package com.fenlazo.module.drawing.fragment.layer;

import android.view.View;

import com.fenlazo.R;
import com.fenlazo.module.drawing.fragment.BottomLayerFragment;
import com.fenlazo.module.widget.key.ImageTextKeyView;

import app.layer2.Layer;
import app.layer2.LayerCollection;
import app.layer2.PlainBitmapLayer;
import app.ui.list.picker.TitleHolder;
import app.widget.gesture.GestureHandler;

public class LayerPositionFragment extends BottomLayerFragment implements GestureHandler.TapListener {

    @Override
    public int getLayoutRes() {
        return R.layout.drawing_bottom_fragment_layer_position;
    }

    @Override
    public void bindViews(View rootView) {
        new TitleHolder(rootView, this)
                .setTitleRes(R.string.string_menu_layer_move);

        int[] ids = new int[]{R.id.left_key, R.id.top_key, R.id.right_key, R.id.bottom_key};
        for (int id : ids) {
            ImageTextKeyView button = rootView.findViewById(id);
            // The fragment listens to every key; a key whose id is not one of the four handled
            // below is ignored.
            button.setKeyTouchListener(this);
        }
    }

    @Override
    public void onPressChanged(View v, boolean pressed) {
        // The pressed flag is not checked, so a press and its release each move the layer.
        moveLayerByKey(v.getId());
    }

    @Override
    public boolean onSingleTap(View v) {
        moveLayerByKey(v.getId());
        return true;
    }

    public void moveLayerByKey(int id) {
        int x = 0, y = 0;
        // Up is y -1 and down is y +1; an unknown id returns before the layer is even read.
        switch (id) {
            case R.id.top_key: {
                x = 0;
                y = -1;
                break;
            }
            case R.id.left_key: {
                x = -1;
                y = 0;
                break;
            }
            case R.id.right_key: {
                x = 1;
                y = 0;
                break;
            }
            case R.id.bottom_key: {
                x = 0;
                y = 1;
                break;
            }
            default:
                return;
        }
        Layer layer = getValue();
        // PlainBitmapLayer instances are never moved by these keys.
        if (layer == null || layer instanceof PlainBitmapLayer) {
            return;
        }
        layer.move(x, y);

        LayerCollection group = getLayerHost();
        // Without a host collection the layer still moves, but no change is announced.
        if (group != null) {
            group.notifyLayersChanged(layer);
        }
    }

}
