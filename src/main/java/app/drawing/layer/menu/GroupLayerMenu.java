/*
 * Puts an ungroup entry in front of the shared layer entries for group layers. On click it
 * ungroups at once, without opening a panel.
 */
package app.drawing.layer.menu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlazo.R;
import com.fenlazo.module.drawing.bean.menu.ControlMenuBean;
import com.fenlazo.module.drawing.bean.menu.FontIconControlMenuBean;
import com.fenlazo.module.drawing.fragment.BottomFragment;

import app.layer2.GroupLayer;
import app.layer2.Layer;
import app.drawing.editor.menu.DrawingMenuController;

import java.util.List;
import java.util.Map;

public class GroupLayerMenu extends LayerMenuBase {

    public GroupLayerMenu(Map<String, BottomFragment> fragmentMap) {
        super(fragmentMap);
    }

    @Override
    public void fillMenu(List<ControlMenuBean> menuBeans, Layer layer, boolean isLocked) {

        menuBeans.add(new FontIconControlMenuBean(R.string.string_menu_layer_ungroup, R.string.icon_ungroup, "layer", "ungroup"));

        // The base entries come next. The base skips the attribute entry for a GroupLayer, so that
        // entry never shows here.
        super.fillMenu(menuBeans, layer, isLocked);
    }

    @Override
    public BottomFragment handleExtraAction(AppCompatActivity activity, ControlMenuBean clickItem, DrawingMenuController menuController, Layer layer, RecyclerView recyclerView, int position) {

        // Ungroups only when the layer is a GroupLayer. Afterwards it clears the selection on the
        // drawing container, when a container exists.
        if (layer != null && (layer instanceof GroupLayer) && "ungroup".equals(clickItem.getParam())) {
            ((GroupLayer)layer).ungroupSelf();
            if (menuController.getDrawingViewContainer() != null) {
                menuController.getDrawingViewContainer().selectLayer(null);
            }
            clickItem.setState(true);
        }

        // Always returns null, so no panel opens for any param that reaches this class.
        return null;
    }
}
