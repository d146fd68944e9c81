/*
 * Builds and handles the bottom-menu entries for a multi-layer selection held by a GroupController
 * layer. fillMenu appends items tagged "layer" with the params "group", "layer_position" and
 * "layer_delete". handleExtraAction acts only on "group": it merges the selection into a
 * GroupLayer through the drawing model and reopens the layer menu on that new layer. It returns
 * null on every path, so this handler never hands back a bottom fragment.
 */
package app.drawing.layer.menu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlazo.R;
import com.fenlazo.module.drawing.bean.menu.ControlMenuBean;
import com.fenlazo.module.drawing.bean.menu.FontIconControlMenuBean;
import com.fenlazo.module.drawing.fragment.BottomFragment;

import app.drawing.editor.menu.DrawingMenuController;
import app.layer.SelectionGroup;
import app.layer2.GroupController;
import app.layer2.GroupLayer;
import app.layer2.Layer;

import java.util.List;
import java.util.Map;

public class GroupMenuHandler extends LayerMenuBase {

    public GroupMenuHandler(Map<String, BottomFragment> fragments) {
        super(fragments);
    }

    @Override
    public void fillMenu(List<ControlMenuBean> controlMenuBeans, Layer layer, boolean fromCanvas) {
        // Any other layer type leaves the list untouched, so callers get no items rather than an
        // error.
        if (layer == null || !(layer instanceof GroupController)) {
            return;
        }
        SelectionGroup selectionGroup = ((GroupController) layer).getContent();
        // The group item appears only when the selection holds two or more layers; with a single
        // layer only move and delete are offered.
        if (selectionGroup.getLayers().size() > 1) {
            controlMenuBeans.add(new FontIconControlMenuBean(R.string.string_menu_layer_group, R.string.icon_layer_group, "layer", "group"));
        }
        // super.fillMenu is not called here, so the list ends with the delete item.
        controlMenuBeans.add(new FontIconControlMenuBean(R.string.string_menu_layer_move, R.string.icon_move, "layer", "layer_position"));
        controlMenuBeans.add(new FontIconControlMenuBean(R.string.string_menu_layer_delete, R.string.icon_layer_delete, "layer", "layer_delete"));
    }

    @Override
    public BottomFragment handleExtraAction(AppCompatActivity activity, ControlMenuBean menuBean,
                                            DrawingMenuController drawingMenuController, Layer container, RecyclerView recyclerView, int position) {
        if (container == null || !(container instanceof GroupController)) {
            return null;
        }
        SelectionGroup selectionGroup = ((GroupController) container).getContent();
        // Every other param, including "layer_position" and "layer_delete", falls through to the
        // null return below.
        if ("group".equals(menuBean.getParam())) {
            // The selection is copied into an array of exactly its size. The new group's menu is
            // then shown.
            GroupLayer groupLayer = drawingMenuController.getDrawingModel().groupLayers(selectionGroup.getLayers().toArray(new
                    Layer[selectionGroup.getLayers().size()]));
            drawingMenuController.showLayerMenu(groupLayer);
        }
        return null;
    }
}
