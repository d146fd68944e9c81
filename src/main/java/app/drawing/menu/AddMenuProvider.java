/*
 * Supplies the menu for adding elements. Image and text entries are always shown, and the shape
 * entry (param "sticker") and the group entry are added only when the current user passes the
 * checked rule. Picking an entry opens no fragment: the entry's param goes to the menu
 * controller's addElementFromMenu, and null is returned.
 */
package app.drawing.menu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlazo.R;
import com.fenlazo.module.drawing.bean.menu.ControlMenuBean;
import com.fenlazo.module.drawing.bean.menu.FontIconControlMenuBean;
import com.fenlazo.module.drawing.fragment.BottomFragment;

import app.data.user.UserManager;
import app.drawing.editor.menu.DrawingMenuController;
import app.layer2.Layer;

import java.util.List;
import java.util.Map;

/**
 * 新增元素
 */
public class AddMenuProvider extends MenuProvider{
    public AddMenuProvider(Map<String, BottomFragment> fragmentMap) {
        super(fragmentMap);
    }

    @Override
    public void fillMenu(List<ControlMenuBean> controlMenuBeans, Layer controller, boolean isGroupItem) {
        controlMenuBeans.add(new FontIconControlMenuBean(R.string.string_layer_add_image, R.string.icon_layer_image, "add", "image"));
        controlMenuBeans.add(new FontIconControlMenuBean(R.string.string_layer_add_text, R.string.icon_layer_text, "add", "text"));
        // A single rule check gates both extra entries, so they appear or are hidden together.
        if(UserManager.getInstance().checkRule("app:poster_template:post")) {
            controlMenuBeans.add(new FontIconControlMenuBean(R.string.string_layer_add_shape, R.string.icon_layer_shape, "add", "sticker"));
            controlMenuBeans.add(new FontIconControlMenuBean(R.string.string_layer_add_group, R.string.icon_layer_group, "add", "group"));
        }
    }

    @Override
    public BottomFragment createFragment(AppCompatActivity context, final ControlMenuBean param, DrawingMenuController menuCallBack, Layer controller, RecyclerView menuView, int menuSelectPosition) {
        // The action runs through the controller; returning null tells the caller there is no
        // bottom panel to show.
        menuCallBack.addElementFromMenu(param.getParam());
        return null;
    }
}
