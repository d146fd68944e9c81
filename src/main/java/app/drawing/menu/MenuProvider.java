/*
 * Base class for menu providers. Subclasses fill a list of menu entries for a layer and turn a
 * clicked entry into a bottom fragment. The fragment map is a lookup of existing fragments keyed
 * by class name, and reflection creates a new fragment when none is mapped. clear empties the map
 * and drops the reference to it.
 */
package app.drawing.menu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlazo.module.drawing.bean.menu.ControlMenuBean;
import com.fenlazo.module.drawing.fragment.BottomFragment;
import com.fenlazo.module.drawing.fragment.BottomLayerFragment;

import app.drawing.editor.menu.DrawingMenuController;
import app.layer2.Layer;

import java.util.List;
import java.util.Map;

/**
 * 为菜单填充数据，处理菜单点击事件
 */
public abstract class MenuProvider {

    public Map<String, BottomFragment> fragmentMap;

    public MenuProvider(Map<String, BottomFragment> fragmentMap) {
        this.fragmentMap = fragmentMap;
    }

    /**
     * The map is passed in by reference, and MenuDispatcher hands its own map to each provider it
     * creates. Clearing it here therefore empties it for every holder, and this provider then
     * always creates new fragments.
     */
    public void clear() {
        if(fragmentMap != null && fragmentMap.size() > 0) {
            fragmentMap.clear();
        }
        this.fragmentMap = null;
    }

    /**
     * 填充菜单数据
     */
    public abstract void fillMenu(List<ControlMenuBean> controlMenuBeans, Layer controller, boolean isGroupItem);

    /**
     * 根据不同的菜单需求创建对应的弹出菜单
     */
    public abstract BottomFragment createFragment(AppCompatActivity context, ControlMenuBean param, DrawingMenuController menuCallBack, Layer controller, RecyclerView menuView, int selectPosition);

    public <T extends BottomFragment> T getFragment(Class<? extends BottomFragment> clazz) {
        String id = clazz == null ? null : clazz.getName();
        // A fragment created below is never put into the map, so each miss yields a separate
        // instance.
        T value = fragmentMap == null ? null : (T) fragmentMap.get(id);
        if(value == null) {
            try {
                // This needs an accessible no-argument constructor. Any failure, including a null
                // class, is printed and the method returns null.
                value = (T) clazz.newInstance();
            } catch (Exception e) {e.printStackTrace();}
        }
        return value;
    }

    /**
     * Fetches the fragment the same way as getFragment and hands it the layer through setValue. It
     * returns null when creation failed.
     */
    public <T extends BottomLayerFragment> T getLayerFragment(Class<? extends BottomLayerFragment> clazz,Layer statable) {
        BottomLayerFragment value = (T) getFragment(clazz);
        if(value != null) {
            value.setValue(statable);
        }
        return (T)value;
    }
}
