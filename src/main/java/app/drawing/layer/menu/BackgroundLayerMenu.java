/*
 * Builds the bottom-menu entries for a background layer and turns a tapped entry into a bottom
 * panel or an activity launch. fillMenu works only on a PlainBitmapLayer and keys each entry with
 * a param string. createFragment switches on that same string, so a new entry needs both a bean
 * and a branch. The crop, filter and flip entries appear only when the content has a non-empty
 * uri, and createFragment checks the uri again before acting on them. Unlike the other layer
 * menus, this class extends MenuProvider directly, so it gets none of the shared alpha, move, copy
 * or delete entries.
 */
package app.drawing.layer.menu;

import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlazo.R;
import com.fenlazo.module.drawing.bean.menu.ColorControlMenuBean;
import com.fenlazo.module.drawing.bean.menu.ControlMenuBean;
import com.fenlazo.module.drawing.bean.menu.FontIconControlMenuBean;
import com.fenlazo.module.drawing.fragment.BottomFragment;
import com.fenlazo.module.drawing.fragment.data.ColorSelectMenuFragment;
import com.fenlazo.module.drawing.fragment.layer.LayerAttributeFragment;
import com.fenlazo.module.drawing.fragment.layer.LayerFlipFragment;
import com.fenlazo.module.drawing.fragment.layer.background.BackgroundLayerImageEditFragment;
import com.fenlazo.module.drawing.fragment.layer.image.ImageLayerFilterFragment;
import com.fenlazo.ui.crop.ImageCropActivity;
import com.fenlazo.ui.crop.ImageCropView;

import app.layer2.Layer;
import app.layer2.PlainBitmapLayer;
import app.style.CropRect;
import app.design.layer.BackgroundElement;
import app.drawing.editor.menu.DrawingMenuController;
import app.drawing.menu.MenuProvider;

import java.util.List;
import java.util.Map;

public class BackgroundLayerMenu extends MenuProvider {
    public BackgroundLayerMenu(Map<String, BottomFragment> fragmentMap) {
        super(fragmentMap);
    }

    @Override
    public void fillMenu(List<ControlMenuBean> menuBeans, Layer layer, boolean isLocked) {

        // A null layer or any other layer type gets no entries at all.
        if (layer == null || !(layer instanceof PlainBitmapLayer)) return;

        String uri = ((PlainBitmapLayer)layer).getContent().getUri();
        // A null uri and an empty uri both count as no image. This one flag sets the colour swatch
        // value and decides whether the three image-only entries are added.
        boolean hasImage = !TextUtils.isEmpty(uri);

        menuBeans.add(new FontIconControlMenuBean(R.string.string_menu_layer_background_image, R.string.icon_image_replace, "layer", "background_image"));
        // When an image is set, the swatch is given 0 rather than the stored background colour.
        menuBeans.add(new ColorControlMenuBean(
                R.string.string_menu_layer_background_color,
                hasImage ? 0 : layer.getContent().getBackground(),
                "layer", "background_color"));

        if (hasImage) {
            // These three entries use literal labels rather than string resources, unlike the
            // other entries.
            menuBeans.add(new FontIconControlMenuBean("裁剪", R.string.icon_image_crop, "layer", "background_crop"));
            menuBeans.add(new FontIconControlMenuBean("滤镜", R.string.icon_image_filter, "layer", "background_filters"));
            menuBeans.add(new FontIconControlMenuBean("翻转", R.string.icon_image_flip, "layer", "background_flip"));
        }

        menuBeans.add(new FontIconControlMenuBean(R.string.string_menu_layer_attribute, R.string.icon_layer_attribute, "layer", "layer_attribute"));

    }

    @Override
    public BottomFragment createFragment(AppCompatActivity activity, ControlMenuBean clickItem, DrawingMenuController menuController, Layer layer, RecyclerView recyclerView, int position) {

        // Returns null, so no panel opens, for anything but a PlainBitmapLayer, matching the guard
        // in fillMenu.
        if (layer == null || !(layer instanceof PlainBitmapLayer)) return null;

        BackgroundElement element = ((PlainBitmapLayer) layer).getContent();

        if ("background_image".equals(clickItem.getParam())) {

            return getFragment(BackgroundLayerImageEditFragment.class);
        } else if ("background_color".equals(clickItem.getParam())) {

            // The colour picker starts on the current background colour. On an Integer result it
            // writes the colour through setBackground2 and then has the controller show the
            // background menu again.
            return ((ColorSelectMenuFragment)getFragment(ColorSelectMenuFragment.class))
                    .withArguments(ColorSelectMenuFragment.createArguments("color", true, element.getBackground()))
                    .setListener2((menu, params, result, isWaterMark) -> {
                        if (result != null && result instanceof Integer && layer != null) {
                            layer.setBackground2((Integer) result);
                            menuController.showBackgroundMenu(true);
                        }
                    });
        } else if ("background_crop".equals(clickItem.getParam())) {

            // A crop click without an image shows a toast, and null means no panel opens.
            if (TextUtils.isEmpty(element.getUri())) {
                Toast.makeText(activity.getApplicationContext(), R.string.string_msg_select_background, Toast.LENGTH_SHORT).show();
                return null;
            }

            // The aspect ratio of the current layer box goes to the crop screen with the image
            // uri; for example, an 800 by 400 layer gives 2.
            float oldRatio = layer.getContent().getW() / layer.getContent().getH();
            ImageCropView.CropConfig config = new ImageCropView.CropConfig(element.getUri(), oldRatio, true);

            CropRect crop = element.getCrop();
            // An earlier crop is restored only when it exists and is valid, so the crop screen
            // opens on the previous rectangle and rotation.
            if (crop != null && crop.isValid()) {
                config.crop(crop.left, crop.top, crop.right, crop.bottom, crop.rotation);
            }

            // The "background" flag tells this crop apart from the image-layer crop, which passes
            // an empty flag. The crop result returns through the activity, so this branch falls
            // through to return null.
            ImageCropActivity.startWithFlag(activity, "background", config);
        } else if ("background_filters".equals(clickItem.getParam())) {

            if (TextUtils.isEmpty(element.getUri())) {
                Toast.makeText(activity.getApplicationContext(), R.string.string_msg_select_background, Toast.LENGTH_SHORT).show();
                return null;
            }

            // Filters reuse the image-layer filter panel, bound to this layer through
            // getLayerFragment. The same no-image guard runs first.
            return getLayerFragment(ImageLayerFilterFragment.class, layer);
        } else if ("background_flip".equals(clickItem.getParam())) {

            if (TextUtils.isEmpty(element.getUri())) {
                Toast.makeText(activity.getApplicationContext(), R.string.string_msg_select_background, Toast.LENGTH_SHORT).show();
                return null;
            }

            // Flip uses the generic layer flip panel, after the same no-image guard.
            return getLayerFragment(LayerFlipFragment.class, layer);
        } else if ("layer_attribute".equals(clickItem.getParam())) {

            return getLayerFragment(LayerAttributeFragment.class, layer);
        }

        // Any unknown param opens nothing.
        return null;
    }
}
