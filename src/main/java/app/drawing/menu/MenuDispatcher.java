/*
 * Routes menu filling and menu clicks to a provider chosen by the runtime type of the layer.
 * Providers are created on first use, cached by the layer's class name, and all share this
 * dispatcher's fragment map. For a group layer, both the active child and the group contribute
 * entries, child first. On a click the group's own provider is asked first, and the active child's
 * provider is the fallback.
 */
package app.drawing.menu;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlazo.module.drawing.bean.menu.ControlMenuBean;
import com.fenlazo.module.drawing.fragment.BottomFragment;

import app.drawing.editor.menu.DrawingMenuController;
import app.drawing.layer.menu.GroupLayerMenu;
import app.drawing.layer.menu.ImageLayerMenu;
import app.drawing.layer.menu.PathMenuHandler;
import app.drawing.layer.menu.QrCodeMenuHandler;
import app.drawing.layer.menu.TextMenuHandler;
import app.layer2.BitmapLayer;
import app.layer2.GroupController;
import app.layer2.GroupLayer;
import app.layer2.Layer;
import app.layer2.QrCodeController;
import app.layer2.SvgController;
import app.layer2.TextPresenter;
import app.drawing.layer.menu.GroupMenuHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 根据当前图层获取特诊的Provider
 */
public class MenuDispatcher extends MenuProvider {

    /**
     * The key is the concrete class name, so every subclass gets its own cached provider. Classes
     * that match no branch are never cached and are checked again on each call.
     */
    private final Map<String, MenuProvider> providerCache = new HashMap<>();

    public MenuDispatcher(Map<String, BottomFragment> fragmentMap) {
        super(fragmentMap);
    }

    /**
     * 填充菜单数据
     */
    @Override
    public void fillMenu(List<ControlMenuBean> controlMenuBeans, Layer controller, boolean isGroupItem) {
        if(controller == null) {
            return;
        }
        // The active child's entries come before the group's own and are filled with isGroupItem
        // set to true.
        if(controller instanceof GroupLayer) {
            Layer layer = ((GroupLayer) controller).getActiveLayer();
            MenuProvider parentProvider = getProvider(layer);
            if(parentProvider != null) {
                parentProvider.fillMenu(controlMenuBeans, layer, true);
            }
        }
        MenuProvider provider = getProvider(controller);
        if(provider == null) {
            return;
        }
        provider.fillMenu(controlMenuBeans, controller, isGroupItem);
    }

    /**
     * 根据不同的菜单需求创建对应的弹出菜单
     */
    @Override
    public BottomFragment createFragment(AppCompatActivity context, ControlMenuBean param, DrawingMenuController menuCallBack, Layer controller, RecyclerView menuView, int selectPosition) {
        MenuProvider provider = getProvider(controller);
        if(provider == null) {
            return null;
        }
        // The state is reset before asking. A provider that sets it to true ends the lookup even
        // when it returns no fragment, which stops the fallback to the child.
        param.setState(false);
        BottomFragment fragment = provider.createFragment(context, param, menuCallBack, controller, menuView, selectPosition);
        if(fragment != null || param.isState()) {
            return fragment;
        }
        // Only groups have a fallback: the active child's provider receives the same click, with
        // the child as the layer.
        if(controller instanceof GroupLayer) {
            Layer layer = ((GroupLayer) controller).getActiveLayer();
            MenuProvider parentProvider = getProvider(layer);
            if(parentProvider != null) {
                return parentProvider.createFragment(context, param, menuCallBack, layer, menuView, selectPosition);
            }
        }
        return null;
    }

    public MenuProvider getProvider(@NonNull Layer layer) {
        // Despite the annotation, null is handled, e.g. when a group has no active layer.
        if(layer == null) {
            return null;
        }
        String layerId = layer.getClass().getName();
        MenuProvider provider = providerCache.get(layerId);
        if(provider != null) {
            return provider;
        }

        // The first matching instanceof wins. A layer that fits several types gets the earliest
        // handler, and GroupLayer is tested before GroupController.
        if(layer instanceof TextPresenter) {
            provider = new TextMenuHandler(this.fragmentMap);
        } else if(layer instanceof BitmapLayer) {
            provider = new ImageLayerMenu(this.fragmentMap);
        } else if(layer instanceof SvgController) {
            provider = new PathMenuHandler(this.fragmentMap);
        } else if(layer instanceof QrCodeController) {
            provider = new QrCodeMenuHandler(this.fragmentMap);
        } else if(layer instanceof GroupLayer) {
            provider = new GroupLayerMenu(this.fragmentMap);
        } else if(layer instanceof GroupController) {
            provider = new GroupMenuHandler(this.fragmentMap);
        }
        if(provider != null) {
            providerCache.put(layerId, provider);
        }
        return provider;
    }
}
