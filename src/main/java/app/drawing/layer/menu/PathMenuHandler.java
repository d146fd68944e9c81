/*
 * Supplies the layer menu for SvgController layers, whose paths each carry an indexed color.
 * fillMenu adds a flip item, one color item per path, a scale-lock item and then the base items.
 * handleExtraAction turns a "path_color" tap into a color picker. The picker's listener writes the
 * chosen color back to the path with the row's index and refreshes the tapped row.
 */
package app.drawing.layer.menu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlazo.R;
import com.fenlazo.module.drawing.bean.menu.ColorControlMenuBean;
import com.fenlazo.module.drawing.bean.menu.ControlMenuBean;
import com.fenlazo.module.drawing.bean.menu.FontIconControlMenuBean;
import com.fenlazo.module.drawing.fragment.BottomFragment;
import com.fenlazo.module.drawing.fragment.data.ColorSelectMenuFragment;

import app.drawing.editor.menu.DrawingMenuController;
import app.layer2.Layer;
import app.layer2.SvgController;

import java.util.List;
import java.util.Map;

public class  PathMenuHandler extends LayerMenuBase {

    public PathMenuHandler(Map<String, BottomFragment> fragments) {
        super(fragments);
    }

    @Override
    public void fillMenu(List<ControlMenuBean> controlMenuBeans, Layer layer, boolean fromCanvas) {
        // Non-SVG layers get no items at all, not even the base-class ones, because the return
        // comes before super.fillMenu.
        if (layer == null || !(layer instanceof SvgController)) {
            return;
        }
        controlMenuBeans.add(new FontIconControlMenuBean(R.string.string_menu_layer_flip, R.string.icon_image_flip, "layer", "layer_flip"));
        List<Integer> pathColors = ((SvgController) layer).getIndexColors();
        // one color item per path, tagged with the path index
        for (int i = 0, count = pathColors.size(); i < count; i++) {
            // For a layer with three path colors, the second row gets tag 1, and its picker later
            // recolors path 1 through setIndexColor2.
            controlMenuBeans.add(new ColorControlMenuBean(R.string.string_color, pathColors.get(i), "layer", "path_color").setTag(i));

        }
        // The item's starting state comes from the lock flag stored on the layer content.
        controlMenuBeans.add(buildScaleLockItem(layer.getContent().isLockScale(), null));
        super.fillMenu(controlMenuBeans, layer, fromCanvas);
    }

    @Override
    public BottomFragment handleExtraAction(AppCompatActivity activity, ControlMenuBean menuBean,
                                            DrawingMenuController drawingMenuController, Layer layer, RecyclerView recyclerView, int position) {
        if (layer == null || !(layer instanceof SvgController)) {
            return null;
        }
        // Both the param and the bean type must match, because the listener reads and writes the
        // color through ColorControlMenuBean.
        if ("path_color".equals(menuBean.getParam()) && menuBean instanceof ColorControlMenuBean) {
            // The picker opens on the color the row currently shows, not on a value read again
            // from the layer.
            return ((ColorSelectMenuFragment) getFragment(ColorSelectMenuFragment.class)).withArguments(ColorSelectMenuFragment.createArguments("color", false, ((ColorControlMenuBean) menuBean).getColor())).setListener2((source, messageType, messageNote, execute) -> {
                if (messageNote != null && messageNote instanceof Integer && layer != null) {
                    SvgController svgLayer = (SvgController) layer;
                    // The tag set in fillMenu is unboxed to an int here, so it must still be the
                    // Integer that fillMenu stored.
                    int index = (Integer) menuBean.getTag();
                    Integer messageColor = (Integer) messageNote;
                    svgLayer.setIndexColor2(index, messageColor);
                    ((ColorControlMenuBean) menuBean).setColor(messageColor);
                    if (recyclerView != null && recyclerView.getAdapter() != null) {
                        recyclerView.getAdapter().notifyItemChanged(position);
                    }
                }
            });
        }
        return null;
    }
}
