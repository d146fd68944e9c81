/*
 * Builds the menu entries for bitmap image layers and handles the image-specific clicks. fillMenu
 * adds the image entries, then the scale-lock and relation entries, then the shared entries from
 * LayerMenuBase. LayerMenuBase.createFragment handles shared params such as layer_flip and
 * layer_scale itself and forwards the rest to handleExtraAction here. The tint entry uses the same
 * colour rule in both places: the stored shader colour counts only when the shader type is
 * "color", otherwise 0. Crop and image change move to another activity and return no panel.
 */
package app.drawing.layer.menu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlazo.R;
import com.fenlazo.module.drawing.bean.menu.ColorControlMenuBean;
import com.fenlazo.module.drawing.bean.menu.ControlMenuBean;
import com.fenlazo.module.drawing.bean.menu.FontIconControlMenuBean;
import com.fenlazo.module.drawing.bean.menu.IconColorControlMenuBean;
import com.fenlazo.module.drawing.fragment.BottomFragment;
import com.fenlazo.module.drawing.fragment.data.ColorSelectMenuFragment;
import com.fenlazo.module.drawing.fragment.layer.image.ImageLayerFilterFragment;
import com.fenlazo.module.drawing.fragment.layer.image.ImageLayerRoundingFragment;
import com.fenlazo.module.drawing.fragment.layer.image.ImageLayerShadeFragment;
import com.fenlazo.ui.crop.ImageCropActivity;
import com.fenlazo.ui.crop.ImageCropView;
import com.fenlazo.ui.picker.ResourcePickerActivity;

import app.layer2.BitmapLayer;
import app.layer2.Layer;
import app.style.CropRect;
import app.style.ShaderSpec;
import app.design.layer.ImageElement;
import app.drawing.editor.menu.DrawingMenuController;

import java.util.List;
import java.util.Map;

public class ImageLayerMenu extends LayerMenuBase {

    public ImageLayerMenu(Map<String, BottomFragment> fragmentMap) {
        super(fragmentMap);
    }

    @Override
    public void fillMenu(List<ControlMenuBean> menuBeans, Layer layer, boolean isLocked) {

        // A null or non-bitmap layer gets no entries, not even the shared ones, because returning
        // here skips the super call.
        if (layer == null || !(layer instanceof BitmapLayer)) return;

        ShaderSpec shaderSpec = layer.getContent().getShader();

        menuBeans.add(new FontIconControlMenuBean(R.string.string_menu_layer_image_change, R.string.icon_image_replace, "layer", "image_change"));
        menuBeans.add(new FontIconControlMenuBean(R.string.string_menu_layer_crop, R.string.icon_image_crop, "layer", "image_crop"));
        menuBeans.add(new FontIconControlMenuBean(R.string.string_menu_layer_mask, R.string.icon_image_mask, "layer", "image_shade"));
        menuBeans.add(new FontIconControlMenuBean(R.string.string_menu_layer_filter, R.string.icon_image_filter, "layer", "image_filter"));
        menuBeans.add(new ColorControlMenuBean(
                R.string.string_menu_layer_tint,
                shaderSpec == null || !"color".equals(shaderSpec.getType()) ? 0 : shaderSpec.getColor(0),
                "layer", "image_tint"));
        menuBeans.add(new FontIconControlMenuBean(R.string.string_menu_layer_image_rounding, R.string.icon_image_round, "layer", "image_rounding"));
        // The flip and scale entries carry the params layer_flip and layer_scale, which
        // LayerMenuBase.createFragment handles before this class sees them.
        menuBeans.add(new FontIconControlMenuBean(R.string.string_menu_layer_flip, R.string.icon_image_flip, "layer", "layer_flip"));
        // Passing null makes the builder create a new bean labelled for the current scale-lock
        // state.
        menuBeans.add(buildScaleLockItem(layer.getContent().isLockScale(), null));
        addRelationItem(menuBeans, layer, isLocked);

        super.fillMenu(menuBeans, layer, isLocked);
    }

    @Override
    public BottomFragment handleExtraAction(AppCompatActivity activity, ControlMenuBean clickItem, DrawingMenuController menuController, Layer layer, RecyclerView recyclerView, int position) {

        BitmapLayer model;
        // This is the same type guard as in fillMenu. The cast to ImageElement relies on the
        // content of a BitmapLayer being an ImageElement.
        if (layer == null || !(layer instanceof BitmapLayer)) return null;
        model = (BitmapLayer)layer;
        ImageElement element = (ImageElement) model.getContent();

        if ("image_rounding".equals(clickItem.getParam())) {

            return getLayerFragment(ImageLayerRoundingFragment.class, layer);
        } else if ("image_tint".equals(clickItem.getParam())) {

            ShaderSpec shaderSpec = element.getShader();
            // Uses the same starting-colour rule as the swatch in fillMenu, so the picker opens on
            // the colour the entry shows.
            int initColor = shaderSpec == null || !"color".equals(shaderSpec.getType()) ? 0 : shaderSpec.getColor(0);
            return ((ColorSelectMenuFragment)getFragment(ColorSelectMenuFragment.class))
                    .withArguments(ColorSelectMenuFragment.createArguments("color", true, initColor))
                    .setListener2((menu, params, result, isWaterMark) -> {
                        if (result != null && result instanceof Integer && layer != null) {
                            // The new tint replaces any existing shader with a colour shader.
                            layer.setShader(ShaderSpec.color((Integer) result));
                            // The clicked bean is updated in place and only its adapter row is
                            // redrawn, so the swatch shows the new colour without rebuilding the
                            // menu. Both swatch bean types are handled the same way.
                            if (clickItem instanceof ColorControlMenuBean) {
                                ((ColorControlMenuBean)clickItem).setColor((Integer) result);
                                if (recyclerView != null) {
                                    if (recyclerView.getAdapter() != null) {
                                        recyclerView.getAdapter().notifyItemChanged(position);
                                    }
                                }
                            } else if (clickItem instanceof IconColorControlMenuBean) {
                                ((IconColorControlMenuBean) clickItem).setColor((Integer) result);
                                if (recyclerView != null) {
                                    if (recyclerView.getAdapter() != null) {
                                        recyclerView.getAdapter().notifyItemChanged(position);
                                    }
                                }
                            }
                        }
                    });
        } else if ("image_crop".equals(clickItem.getParam())) {

            // The ratio of the layer's width to its height goes to the crop screen; for example,
            // an 800 by 400 layer gives 2.
            float oldRatio = layer.getContent().getW() / layer.getContent().getH();
            ImageCropView.CropConfig config = new ImageCropView.CropConfig(element.getUri(), oldRatio, true);

            CropRect crop = element.getCrop();
            // A previous valid crop is restored, so the crop screen opens on the old rectangle and
            // rotation.
            if (crop != null && crop.isValid()) {
                config.crop(crop.left, crop.top, crop.right, crop.bottom, crop.rotation);
            }

            // The empty flag marks an image-layer crop, as opposed to the "background" flag. The
            // result comes back through the activity.
            ImageCropActivity.startWithFlag(activity, "", config);
        } else if ("image_filter".equals(clickItem.getParam())) {

            return getLayerFragment(ImageLayerFilterFragment.class, layer);
        } else if ("image_shade".equals(clickItem.getParam())) {

            return getLayerFragment(ImageLayerShadeFragment.class, layer);
        } else if ("image_change".equals(clickItem.getParam())) {

            // Opens the resource picker in "image" mode. The replacement image is applied outside
            // this method, which returns null.
            ResourcePickerActivity.launchFromActivity(activity, "image", "");
        }

        // Any param not matched here opens nothing.
        return null;
    }
}
