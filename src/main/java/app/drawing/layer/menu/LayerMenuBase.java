/*
 * Shared base for the per-layer bottom menus. Subclasses add their own entries and then call
 * fillMenu here, which appends the common ones. On a click, createFragment handles the common
 * params and hands any other param to the subclass's handleExtraAction. Each entry is matched by
 * its param string, so a new common entry needs both a bean in fillMenu and a branch in
 * createFragment. The three toggle builders serve both steps: given null they make a new bean for
 * fillMenu, and given the clicked bean they relabel it in place so only its row is redrawn.
 */
package app.drawing.layer.menu;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlazo.R;
import com.fenlazo.module.drawing.bean.menu.ControlMenuBean;
import com.fenlazo.module.drawing.bean.menu.FontIconControlMenuBean;
import com.fenlazo.module.drawing.fragment.BottomFragment;
import com.fenlazo.module.drawing.fragment.layer.LayerAlphaFragment;
import com.fenlazo.module.drawing.fragment.layer.LayerAttributeFragment;
import com.fenlazo.module.drawing.fragment.layer.LayerDeepFragment;
import com.fenlazo.module.drawing.fragment.layer.LayerFlipFragment;
import com.fenlazo.module.drawing.fragment.layer.LayerPositionFragment;
import com.fenlazo.module.drawing.fragment.layer.LayerRelationFragment;
import com.fenlazo.ui.dialog.loading.ScheduleLoadingDialogFragment;

import app.cache.DialogManager;
import app.progress.ProgressView;
import app.data.user.UserManager;
import app.file.DeviceUtils;
import app.layer2.GroupLayer;
import app.layer2.Layer;
import app.layer2.LayerUtils;
import app.image3.ImageUtils;
import app.drawing.editor.menu.DrawingMenuController;
import app.drawing.menu.MenuProvider;
import app.ui.request.ResultObserver;
import app.poster.convert.ElementPublisher;
import app.poster.convert.PosterResourceConverter;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

public abstract class LayerMenuBase extends MenuProvider {
    public LayerMenuBase(Map<String, BottomFragment> fragmentMap) {
        super(fragmentMap);
    }

    @Override
    public void fillMenu(List<ControlMenuBean> menuBeans, Layer layer, boolean isLocked) {

        // A locked layer gets none of the editing entries, the lock toggle included. Only the
        // attribute entry below can still be added.
        if (!isLocked) {
            menuBeans.add(new FontIconControlMenuBean(R.string.string_menu_layer_alpha, R.string.icon_layer_alpha, "layer", "layer_alpha"));
            menuBeans.add(new FontIconControlMenuBean(R.string.string_menu_layer_move, R.string.icon_move, "layer", "layer_position"));
            menuBeans.add(new FontIconControlMenuBean(R.string.string_menu_layer_deep, R.string.icon_layer, "layer", "layer_deep"));
            menuBeans.add(new FontIconControlMenuBean(R.string.string_menu_layer_copy, R.string.icon_layer_copy, "layer", "layer_copy"));
            menuBeans.add(new FontIconControlMenuBean(R.string.string_menu_layer_delete, R.string.icon_layer_delete, "layer", "layer_delete"));
            // The toggle beans are labelled for the current state of the content.
            menuBeans.add(buildVisibleItem(layer.getContent().isVisible(), null));
            menuBeans.add(buildLockItem(layer.getContent().isLock(), null));

            UserManager userManager = UserManager.getInstance();
            // The publish entry appears only when the current user passes this rule check in
            // UserManager.
            if (userManager.checkRule("app:poster_element:post")) {
                menuBeans.add(new FontIconControlMenuBean(R.string.string_menu_layer_publish_element, R.string.icon_layer_upload, "layer", "layer_publish_element"));
            }
        }
        // Group layers never get the attribute entry.
        if (layer != null && !(layer instanceof GroupLayer)) {
            menuBeans.add(new FontIconControlMenuBean(R.string.string_menu_layer_attribute, R.string.icon_layer_attribute, "layer", "layer_attribute"));
        }
    }

    @Override
    public BottomFragment createFragment(AppCompatActivity activity, ControlMenuBean clickItem, DrawingMenuController menuController, Layer layer, RecyclerView recyclerView, int position) {

        // Each branch compares the clicked bean's param. Branches that return a fragment open a
        // bottom panel; the others act at once and fall through to return null.
        if ("layer_position".equals(clickItem.getParam())) {
            return getLayerFragment(LayerPositionFragment.class, layer);
        } else if ("layer_flip".equals(clickItem.getParam())) {
            return getLayerFragment(LayerFlipFragment.class, layer);
        } else if ("layer_attribute".equals(clickItem.getParam())) {
            return getLayerFragment(LayerAttributeFragment.class, layer);
        } else if ("layer_scale".equals(clickItem.getParam())) {

            // Flips the scale lock on the content, then relabels the same bean and redraws only
            // its row. A bean of any other type keeps its old label.
            layer.getContent().setLockScale(!layer.getContent().isLockScale());
            if (clickItem instanceof FontIconControlMenuBean) {
                buildScaleLockItem(layer.getContent().isLockScale(), (FontIconControlMenuBean) clickItem);
                recyclerView.getAdapter().notifyItemChanged(position);
            }
            clickItem.setState(true);
        } else if ("layer_visible".equals(clickItem.getParam())) {

            // Visibility and lock are toggled through the layer, and their new state is read back
            // from the content for the label.
            layer.setVisible(!layer.getContent().isVisible());
            if (clickItem instanceof FontIconControlMenuBean) {
                buildVisibleItem(layer.getContent().isVisible(), (FontIconControlMenuBean) clickItem);
                recyclerView.getAdapter().notifyItemChanged(position);
            }
        } else if ("layer_lock".equals(clickItem.getParam())) {

            layer.setLock(!layer.getContent().isLock());
            if (clickItem instanceof FontIconControlMenuBean) {
                buildLockItem(layer.getContent().isLock(), (FontIconControlMenuBean) clickItem);
                recyclerView.getAdapter().notifyItemChanged(position);
            }
            clickItem.setState(true);
        } else if ("layer_deep".equals(clickItem.getParam())) {

            return getLayerFragment(LayerDeepFragment.class, layer);
        } else if ("layer_alpha".equals(clickItem.getParam())) {

            return getLayerFragment(LayerAlphaFragment.class, layer);
        } else if ("layer_copy".equals(clickItem.getParam())) {

            // Deep-copies the content model, an app.layer.Layer, which is a different type from
            // the app.layer2.Layer being edited. If the copy is null, nothing is inserted, but the
            // item state is still set.
            app.layer.Layer copy = ImageUtils.deepCopy(layer.getContent());
            if (copy != null) {

                if (menuController != null && menuController.getDrawingView() != null) {

                    // The literal suffix is added only to a non-empty name that does not already
                    // contain it. A copy of "Title" gets the suffix once, and a copy of that copy
                    // keeps the same name.
                    copy.setName(!TextUtils.isEmpty(copy.getName()) && !copy.getName().contains("复制")
                            ? copy.getName() + "复制" : copy.getName());

                    // shift the copy so it does not cover the original
                    copy.offset(50, 50);
                    // LayerUtils.createController wraps the copied content, so the drawing model
                    // can insert it as a new layer.
                    menuController.getDrawingModel().insertLayers(-1, LayerUtils.createController(copy));

                }
            }
            clickItem.setState(true);
        } else if ("layer_delete".equals(clickItem.getParam())) {

            // Deleting detaches the layer from its parent at once, with no confirmation step.
            layer.removeFromParent();
            clickItem.setState(true);
        } else if ("layer_relation".equals(clickItem.getParam())) {

            return getLayerFragment(LayerRelationFragment.class, layer);
        } else if ("layer_publish_element".equals(clickItem.getParam())) {

            // A loading dialog with a maximum of 99 is shown first. The dialog lookup can return
            // null, so the maximum is set only when the dialog exists.
            ProgressView fragment = (ScheduleLoadingDialogFragment) DialogManager.getInstance().show(activity, ScheduleLoadingDialogFragment.class, null);
            if (fragment != null) {
                fragment.setMax(99);
            }

            // Conversion and publishing run on the io scheduler: the layer is first turned into
            // poster resources, then published as an element. The result is delivered on the main
            // thread to a ResultObserver that carries the success text.
            Observable.just(layer).subscribeOn(io.reactivex.schedulers.Schedulers.io()).map(new PosterResourceConverter()).map(new ElementPublisher(-1, null, null))
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ResultObserver("投稿成功，审核完成后将自动发布!"));
            clickItem.setState(true);
        } else {
            // Any param not matched above, including those only a subclass knows, goes to
            // handleExtraAction. Its return value becomes the result of this method.
            return handleExtraAction(activity, clickItem, menuController, layer, recyclerView, position);
        }

        return null;
    }

    /**
     * Adds the relation entry with no condition. Among these menus, only ImageLayerMenu.fillMenu
     * calls it.
     */
    public void addRelationItem(List<ControlMenuBean> menuBeans, Layer layer, boolean isLocked) {
        menuBeans.add(new FontIconControlMenuBean(R.string.string_menu_layer_relation, R.string.icon_layer_relation, "layer", "layer_relation"));
    }

    /**
     * The label shows the action the next tap performs: a locked layer gets the unlock text and
     * icon, an unlocked one the lock text and icon. Given null, it first creates a new bean with
     * the param layer_lock.
     */
    public ControlMenuBean buildLockItem(boolean isLock, FontIconControlMenuBean val) {

        if (val == null) {
            val = new FontIconControlMenuBean("", "", "layer", "layer_lock");
        }

        if (isLock) {
            val.setText(DeviceUtils.getAppResources().getString(R.string.string_menu_layer_unlock));
            val.setIcon(DeviceUtils.getAppResources().getString(R.string.icon_unlock_1));
        } else {
            val.setText(DeviceUtils.getAppResources().getString(R.string.string_menu_layer_lock));
            val.setIcon(DeviceUtils.getAppResources().getString(R.string.icon_lock_1));
        }

        return val;
    }

    /**
     * Follows the same pattern for scale locking: a scale-locked layer shows the unlock-scale
     * label and icon. A new bean gets the param layer_scale.
     */
    public ControlMenuBean buildScaleLockItem(boolean isLock, FontIconControlMenuBean val) {

        if (val == null) {
            val = new FontIconControlMenuBean("", "", "layer", "layer_scale");
        }

        if (isLock) {
            val.setText(DeviceUtils.getAppResources().getString(R.string.string_layer_unlock_scale));
            val.setIcon(DeviceUtils.getAppResources().getString(R.string.icon_layer_unlock_scale));
        } else {
            val.setText(DeviceUtils.getAppResources().getString(R.string.string_layer_lock_scale));
            val.setIcon(DeviceUtils.getAppResources().getString(R.string.icon_layer_lock_scale));
        }

        return val;
    }

    /**
     * A visible layer shows the hide text and icon, a hidden one the show text and icon. A new
     * bean gets the param layer_visible, which createFragment toggles.
     */
    public ControlMenuBean buildVisibleItem(boolean isVisible, FontIconControlMenuBean val) {

        if (val == null) {
            val = new FontIconControlMenuBean("", "", "layer", "layer_visible");
        }

        if (isVisible) {
            val.setText(DeviceUtils.getAppResources().getString(R.string.string_menu_layer_gone));
            val.setIcon(DeviceUtils.getAppResources().getString(R.string.icon_layer_gone_2_2));
        } else {
            val.setText(DeviceUtils.getAppResources().getString(R.string.string_menu_layer_visible));
            val.setIcon(DeviceUtils.getAppResources().getString(R.string.icon_layer_visible_2));
        }

        return val;
    }

    /**
     * createFragment calls this for every param it does not handle, and returning null means no
     * panel opens.
     */
    public abstract BottomFragment handleExtraAction(AppCompatActivity activity, ControlMenuBean clickItem, DrawingMenuController menuController, Layer layer, RecyclerView recyclerView, int position);
}
