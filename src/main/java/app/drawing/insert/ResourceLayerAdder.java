/*
 * Turns a picked resource into a new layer on a drawing view. The static entry point checks the
 * pick and then takes one of two paths. Image and shape types build an element at once and insert
 * it at index -1 of the layer controller. Type 4 loads a layer asynchronously through the layer
 * cache and subscribes a new instance of this class, which passes the view to its observer base.
 * When that load delivers, the layer is shrunk and centred before it is inserted, and failures and
 * unknown types show a warning toast.
 */
package app.drawing.insert;

import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;

import cn.quavatro.drawing.DrawingView;

import com.fenlazo.R;

import app.cache.resource.impl.LayerCache;
import app.design.layer.ImageElement;
import app.design.layer.ShapeElement;
import app.layer.Layer;
import app.layer2.LayerUtils;
import app.net.observer.WeakRefObserver;
import app.registry.ComponentRegistry;
import app.kit.ui.picker.resource.bean.PickedResource;
import app.style.CropRect;
import app.util.AlertHelper;

public class ResourceLayerAdder extends WeakRefObserver<DrawingView, Object> {

    public ResourceLayerAdder(DrawingView ref) {
        super(ref);
    }

    public static void addResourceLayer(DrawingView view,PickedResource bean, float maxWidthRatio) {
        if (bean == null || view == null) {
            AlertHelper.showWarningRes(null,R.string.string_msg_error_resource_picker, Toast.LENGTH_SHORT);
            return;
        }

        // 权限判断
        if(bean.isVip() && !bean.isFree()) {
            AlertHelper.showWarningRes(null, R.string.string_msg_error_update_ver, Toast.LENGTH_SHORT);
            return;
        }

        // A ratio below 0.001, including zero or a negative value, is treated as unset and
        // replaced by 1.
        if(maxWidthRatio < 0.001) {
            maxWidthRatio = 1f;
        }
        // The resource uri is preferred, and a null or empty uri falls back to the icon string.
        String uri = TextUtils.isEmpty(bean.getUri()) ? bean.getIcon() : bean.getUri();
        // 自动添加
        if (bean.getType() == 1) {
            ImageElement element = ImageElement.create(view.getLayerController().getWidth(), view.getLayerController().getHeight(), uri, maxWidthRatio,new CropRect(0.0f, 0.0f, 1f, 1f), 0.300f);
            view.getLayerController().insertLayers(-1, LayerUtils.createController(element));
        } else if (bean.getType() == 2 || bean.getType() == 3) {
            ShapeElement element = ShapeElement.create(view.getLayerController().getWidth(), view.getLayerController().getHeight(), uri, maxWidthRatio, 0.300f);
            view.getLayerController().insertLayers(-1, LayerUtils.createController(element));
        } else if (bean.getType() == 4) {
            // The cache key is the uri, or the id turned into a string when the uri is empty. The
            // result arrives later in onRefNext or onRefError, not in this call.
            ComponentRegistry.get(LayerCache.class)
                .loadAsync(TextUtils.isEmpty(bean.getUri()) ? bean.getId() + "" : bean.getUri())
                .subscribe(new ResourceLayerAdder(view));
        } else {
            // Any type other than 1 to 4 shows the same update-version warning as a VIP resource
            // that is not free.
            AlertHelper.showWarningRes(null, R.string.string_msg_error_update_ver, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onRefError(@NonNull DrawingView ref, Throwable e) {
        AlertHelper.showWarningRes(null,R.string.string_msg_layer_add_error, Toast.LENGTH_SHORT);
    }

    @Override
    public void onRefNext(@NonNull DrawingView ref, Object layer) {
        if(layer == null || ref == null) {
            return;
        }
        // The layer is capped at 30% of the view's measured width. For example, a width of 1000
        // gives a cap of 300, so a 600-wide layer is scaled by 0.5.
        float maxWidth = ref.getMeasuredWidth() * 0.3f;
        if (layer instanceof Layer) {
            Layer item = ((Layer) layer);
            if (item.getW() > maxWidth) {
                // The same ratio on both axes keeps the aspect. Scaling must come before centring
                // because x and y are computed from the scaled size, e.g. (1000 - 300) / 2 = 350.
                final float scaleRatio = maxWidth / item.getW();
                item.scale(scaleRatio,scaleRatio);
            }
            item.setX((ref.getMeasuredWidth() - item.getW()) / 2f);
            item.setY((ref.getMeasuredHeight() - item.getH()) / 2f);
            ref.getLayerController().insertLayers(-1, LayerUtils.createController(item));
        } else {
            AlertHelper.showWarningRes(null,R.string.string_msg_layer_add_error, Toast.LENGTH_SHORT);
        }
    }
}
