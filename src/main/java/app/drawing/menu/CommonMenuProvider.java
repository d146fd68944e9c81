/*
 * Supplies the general editing menu with four entries in the "common" group: background, text,
 * image and drawing attributes. createFragment branches on the clicked entry's param. Background
 * asks the controller for the background menu and returns null. Image and text both use the
 * LayerEditFragment class, taken from the shared map or newly created, with arguments naming the
 * mode. Drawing attributes returns its fragment without arguments.
 */
package app.drawing.menu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlazo.R;
import com.fenlazo.module.drawing.bean.menu.ControlMenuBean;
import com.fenlazo.module.drawing.bean.menu.FontIconControlMenuBean;
import com.fenlazo.module.drawing.fragment.BottomFragment;
import com.fenlazo.module.drawing.fragment.common.DrawingAttributeFragment;
import com.fenlazo.module.drawing.fragment.common.LayerEditFragment;

import app.drawing.editor.menu.DrawingMenuController;
import app.layer2.Layer;

import java.util.List;
import java.util.Map;

/**
 * 通用菜单处理
 */
public class CommonMenuProvider extends MenuProvider {
    public CommonMenuProvider(Map<String, BottomFragment> fragmentMap) {
        super(fragmentMap);
    }

    @Override
    public void fillMenu(List<ControlMenuBean> controlMenuBeans, Layer controller, boolean isGroupItem) {
        controlMenuBeans.add(new FontIconControlMenuBean(R.string.string_layer_change_background, R.string.icon_layer_backgroud, "common", "background"));
        controlMenuBeans.add(new FontIconControlMenuBean(R.string.string_layer_change_text, R.string.icon_layer_text, "common", "text"));
        controlMenuBeans.add(new FontIconControlMenuBean(R.string.string_layer_change_image, R.string.icon_layer_image, "common", "image"));
        controlMenuBeans.add(new FontIconControlMenuBean(R.string.string_drawing_attribute, R.string.icon_drawing_attribute, "common", "drawing_attribute"));
    }

    @Override
    public BottomFragment createFragment(AppCompatActivity context, ControlMenuBean param, DrawingMenuController menuCallBack, Layer controller, RecyclerView menuView, int selectPosition) {
        // Putting the constant first in equals means a null param matches no branch and reaches
        // the final return null instead of throwing.
        if("background".equals(param.getParam())) {
            menuCallBack.showBackgroundMenu(false);
        } else if("image".equals(param.getParam())) {
            // Image and text share one mapped LayerEditFragment instance, so the arguments are set
            // again on every open to switch its mode.
            BottomFragment fragment = getFragment(LayerEditFragment.class);
            fragment.setArguments(LayerEditFragment.createArguments("image"));
            return fragment;
        } else if("drawing_attribute".equals(param.getParam())) {
            BottomFragment fragment = getFragment(DrawingAttributeFragment.class);
            return fragment;
        } else if("text".equals(param.getParam())) {
            BottomFragment fragment = getFragment(LayerEditFragment.class);
            fragment.setArguments(LayerEditFragment.createArguments("text"));
            return fragment;
        }
        // Background and any unknown param end here with no fragment.
        return null;
    }
}
