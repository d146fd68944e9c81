/*
 * Shows a recycler list of resources and applies the tapped one to the drawing canvas of the host
 * activity. A tap stores the ResourceBean and turns on that cell's loading indicator. It then
 * cancels any earlier request and subscribes this fragment to an async load from LayerCache (for
 * layer resources) or UriCache, with results delivered on the main thread. If a layer was handed
 * in through setValue, onNext changes that layer; if not, applyResource inserts a new layer or
 * sets the background shader. Image resources that are not stickers go through ImageCropActivity
 * and return in onActivityResult. The loading state and the subscription are cleared on
 * completion, on error and on destroy.
 */
package com.fenlazo.module.drawing.fragment.data;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.core.bean.view.DataViewBean;
import cn.quavatro.core.widget.adapter.recycler.GodCellRecyclerAdapter;
import cn.quavatro.core.widget.status.layout.StatusRefreshLayout;
import cn.quavatro.dataview.ItemDataViewFragment;
import cn.quavatro.drawing.DrawingView;

import com.fenlazo.App;
import com.fenlazo.R;
import com.fenlazo.module.bean.resource.ResourceBean;
import com.fenlazo.module.bean.resource.impl.ResourceImageBean;
import com.fenlazo.module.bean.resource.impl.ResourceLayerBean;
import com.fenlazo.module.bean.resource.impl.ResourceMaskingBean;
import com.fenlazo.module.bean.resource.impl.ResourceSVGBean;
import com.fenlazo.module.bean.resource.impl.ResourceTextureBean;
import com.fenlazo.module.drawing.cell.common.FooterItemCell;
import com.fenlazo.ui.crop.ImageCropActivity;
import com.fenlazo.ui.crop.ImageCropView;

import app.layer2.BitmapLayer;
import app.layer2.Layer;
import app.layer2.LayerUtils;
import app.layer2.SvgController;

import app.design.layer.ImageElement;
import app.design.layer.ShapeElement;
import app.style.CropRect;
import app.style.ShaderSpec;
import app.registry.ComponentRegistry;
import app.cache.resource.impl.LayerCache;
import app.cache.resource.impl.UriCache;
import data.loader.DataLoader;
import app.file.DeviceUtils;
import app.cache.CacheStore;
import app.device.util.ClickFilter;
import app.view.contract.ValueHolder;
import app.view.contract.VisibilityListener;
import app.drawing.panel.DrawingPanelCallback;
import app.util.AlertHelper;
import app.view.recycler.RecyclerDataView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class ResourceDataViewFragment extends ItemDataViewFragment implements ValueHolder, Observer<Object> {

    /**
     * The layer being edited, held weakly; while it is set, loaded resources replace or restyle it
     * instead of adding a new layer.
     */
    private WeakReference<Layer> viewRef;
    /**
     * The loading indicator of the last tapped cell, held weakly so recycled holders are not kept.
     */
    private WeakReference<VisibilityListener> callbackRef;
    private Disposable disposable;
    /**
     * The resource of the current request; onNext reads it and onError clears it.
     */
    private ResourceBean resourceBean;

    @Override
    public RecyclerDataView createPresenter(DataViewBean bean, StatusRefreshLayout refreshLayout) {
        return new ResourceDataViewPresenter(bean, refreshLayout, createItemProvider());
    }

    @Override
    public Layer getValue() {
        return viewRef == null ? null : viewRef.get();
    }

    @Override
    public void setValue(Layer value) {
        // The old reference is cleared first; a null value leaves no target, so onNext falls back
        // to applyResource.
        if (viewRef != null) {
            viewRef.clear();
        }
        viewRef = null;
        if (value != null) {
            viewRef = new WeakReference<>(value);
        }
    }

    public void goBack() {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    public void disposeRequest() {
        // Disposes only a live subscription, then forgets it, so the method can be called more
        // than once.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        disposable = null;
    }

    public void applyResource(@NonNull ResourceBean data, @NonNull Object object) {
        // 应用到编辑面板
        FragmentActivity activity = getActivity();
        // The host activity must implement DrawingPanelCallback, or nothing is applied.
        DrawingView drawingView = (activity != null && activity instanceof DrawingPanelCallback) ? ((DrawingPanelCallback)activity).getDrawingView() : null;
        // A canvas without a size gives no dimensions to size the new layer against, so the
        // resource is dropped.
        if (drawingView == null || !drawingView.getLayerController().hasSize()) {
            return;
        }

        if (data instanceof ResourceImageBean) {
            // Only a "sticker" source inserts the image directly; any other or missing source
            // opens the crop screen at the canvas aspect ratio (1080x1920 gives 0.5625).
            final Bundle bundle = getArguments();
            // 贴纸图
            if (bundle != null && "sticker".equals(bundle.getString("source"))) {
                ResourceImageBean image = (ResourceImageBean) data;
                // A ratio below 1 counts as 100: ratio 50 gives a factor of 0.5F, and ratio 0
                // gives 1.0F.
                int ratio = image.getRatio() < 1 ? 100 : image.getRatio();
                // 添加图片图层
                ImageElement layer = ImageElement.create(
                        drawingView.getLayerController().getWidth(),
                        drawingView.getLayerController().getHeight(),
                        data.getResourceUri(), ratio / 100F, new CropRect(0.0F, 0.0F, 1.0F, 1.0F, 0.0F), 0.3F);
                // 指定了比例时锁定缩放
                if (image.getRatio() > 0) {
                    // Scale is locked only when the bean's own ratio is positive, not when the
                    // default of 100 was used.
                    layer.setLockScale(true);
                }
                drawingView.getLayerController().insertLayers(-1, LayerUtils.createController(layer));
            } else {
                // 进入图片裁切
                ImageCropActivity.startFromFragment(this, "", new ImageCropView.CropConfig(
                        data.getResourceUri(), drawingView.getLayerController().getWidth() * 1F / drawingView.getLayerController().getHeight(), false
                ));
            }
        } else if (data instanceof ResourceTextureBean) {
            // 纹理图
            drawingView.getLayerController().getBackground().setShader(ShaderSpec.bitmap(data.getResourceUri(), ShaderSpec.tile(((ResourceTextureBean) data).getMode())));
        } else if (data instanceof ResourceSVGBean) {
            // SVG图形
            app.layer.Layer layer = ShapeElement.create(
                    drawingView.getLayerController().getWidth(),
                    drawingView.getLayerController().getHeight(),
                    data.getResourceUri(), ((ResourceSVGBean) data).getRatio() / 100F, 0.3F
            );
            // SVG shapes always lock their scale, whatever their ratio.
            layer.setLockScale(true);
            drawingView.getLayerController().insertLayers(-1, LayerUtils.createController(layer));
        } else if (data instanceof ResourceLayerBean && object instanceof app.layer.Layer) {
            // The loaded object comes from LayerCache, so it is the composite layer itself.
            app.layer.Layer layer = (app.layer.Layer) object;
            // 复合图层
            // 自动缩放
            float maxWidth = drawingView.getMeasuredWidth() * 0.3F;
            // Layers wider than 30% of the view are scaled down evenly: in a 1000px view, a 600px
            // layer gets zoom 0.5 and ends 300px wide.
            if (layer.getW() > maxWidth) {
                float zoom = maxWidth / layer.getW();
                layer.scale(zoom, zoom);
            }
            // Centered in the view: with the numbers above, x = (1000 - 300) / 2 = 350.
            layer.setX((drawingView.getMeasuredWidth() - layer.getW()) / 2);
            layer.setY((drawingView.getMeasuredHeight() - layer.getH()) / 2);
            drawingView.getLayerController().insertLayers(-1, LayerUtils.createController(layer));
        }
    }

    public void setLoading(boolean isLoading) {
        // The loading state goes to the last tapped cell only while that holder is still
        // reachable.
        final VisibilityListener listener = callbackRef == null ? null : callbackRef.get();
        if (listener != null) {
            listener.onVisibilityChanged(isLoading);
        }
    }

    @Override
    public void onItemClick2(RecyclerView parent, View view, RecyclerView.ViewHolder holder, int position, float tx, float ty) {
        final Object object = getPresenter().getAdapter().getItem(position);
        // Null items and fast repeated taps are ignored.
        if (object == null || CacheStore.getByClass(ClickFilter.class).isFastClick()) return;

        // 停止当前回调的状态
        setLoading(false);
        // The previous cell's indicator is already off, so switching callbackRef leaves only the
        // new cell showing progress; holders that don't implement VisibilityListener get no
        // indicator.
        final VisibilityListener listener = holder instanceof VisibilityListener ? (VisibilityListener) holder : null;
        callbackRef = listener != null ? new WeakReference<>(listener) : null;

        // 执行加载资源
        if (object instanceof ResourceBean) {
            resourceBean = (ResourceBean) object;
            // VIP resources continue only when App.getInstance2().onUpdateVersionFailed() returns
            // true; otherwise the tap ends here.
            if (resourceBean.isVip() && !App.getInstance2().onUpdateVersionFailed()) {
                return;
            }

            if (listener != null) {
                listener.onVisibilityChanged(true);
            }
            // Cancels any earlier load so that only this tap's result reaches onNext; onSubscribe
            // stores the new Disposable.
            disposeRequest();
            (resourceBean instanceof ResourceLayerBean
                    ? ComponentRegistry.get(LayerCache.class).loadAsync(resourceBean.getResourceUri())
                    : ComponentRegistry.get(UriCache.class).loadAsync(resourceBean.getResourceUri()))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        final Serializable result = data == null ? null : data.getSerializableExtra("data");
        // Only OK results for request 3245 that carry an Intent are handled; anything else is
        // ignored.
        if (requestCode == 3245 && resultCode == Activity.RESULT_OK && data != null) {
            // 应用到编辑面板
            FragmentActivity activity = getActivity();
            DrawingView drawingView = (activity != null && activity instanceof DrawingPanelCallback) ? ((DrawingPanelCallback)activity).getDrawingView() : null;
            // A missing canvas or a result that is not a CropConfig shows a warning instead.
            if (drawingView == null || result == null || !(result instanceof ImageCropView.CropConfig)) {
                AlertHelper.showWarningRes(getActivity(), R.string.string_msg_error_resource_picker, 0);
                return;
            }
            final ImageCropView.CropConfig config = (ImageCropView.CropConfig) result;
            // The crop edges and rotation returned by the crop screen become the CropRect of the
            // new image layer.
            ImageElement imageLayer = ImageElement.create(
                    drawingView.getLayerController().getWidth(), drawingView.getLayerController().getHeight(),
                    config.uri, config.ratio,
                    new CropRect(config.left, config.top, config.right, config.bottom, config.rotate),
                    0.5f);
            drawingView.getLayerController().insertLayers(-1, LayerUtils.createController(imageLayer));
        }
    }

    @Override
    public void onDestroy() {
        // Cancels any pending load so no result is applied after the fragment is destroyed.
        disposeRequest();
        super.onDestroy();
    }

    @Override
    public void onComplete() {
        // A finished load hides the indicator and drops the subscription.
        setLoading(false);
        disposeRequest();
    }

    @Override
    public void onError(@NonNull Throwable e) {
        AlertHelper.showErrorRes(getActivity(), R.string.string_msg_error_resource_download, 0);
        // On failure, the user sees an error, the current resource is forgotten and the indicator
        // is hidden.
        resourceBean = null;
        setLoading(false);
        disposeRequest();
    }

    @Override
    public void onNext(@NonNull Object o) {
        // With a held layer, the result changes that layer and returns without calling
        // applyResource.
        Layer layer = getValue();
        if (layer != null && resourceBean != null) {

            if (resourceBean instanceof ResourceImageBean) {
                // Each branch returns even when the layer type does not match, so a mismatched
                // layer is left unchanged.
                if (layer instanceof BitmapLayer) {
                    ((BitmapLayer) layer).setUriWithCrop(resourceBean.getResourceUri(), null);
                }
                return;
            }

            if (resourceBean instanceof ResourceSVGBean) {
                if (layer instanceof SvgController) {
                    ((SvgController) layer).updateUri(resourceBean.getResourceUri());
                }
                return;
            }

            // A texture becomes the held layer's shader, tiled with the bean's mode.
            if (resourceBean instanceof ResourceTextureBean) {
                // 纹理图
                layer.setShader(ShaderSpec.bitmap(resourceBean.getResourceUri(), ShaderSpec.tile(((ResourceTextureBean) resourceBean).getMode())));
                return;
            }

            // Masks apply only to bitmap layers; any other layer falls through to the final
            // return.
            if (resourceBean instanceof ResourceMaskingBean && layer instanceof BitmapLayer) {
                ((BitmapLayer) layer).setShadeIfChanged(resourceBean.getResourceUri());
                return;
            }

            // A composite resource replaces the held layer with the loaded one at the same stack
            // index.
            if (resourceBean instanceof ResourceLayerBean && o instanceof app.layer.Layer) {
                // 应用到编辑面板
                FragmentActivity activity = getActivity();
                DrawingView drawingView = (activity != null && activity instanceof DrawingPanelCallback) ? ((DrawingPanelCallback)activity).getDrawingView() : null;
                if (drawingView == null) {
                    return;
                }
                app.layer.Layer update = (app.layer.Layer) o;
                int index = drawingView.getLayerController().indexOfLayer(layer);
                // When the held layer is on the canvas and is removed, the new layer takes the old
                // layer's collected properties, is scaled, then centered on the old center: old x
                // 100 and width 200 give center 200, so a 300-wide update gets x 50.
                if (index >= 0 && drawingView.getLayerController().removeLayers(layer)) {
                    // 保持尺寸更新
                    update = LayerUtils.fillLayerFromMap(update, null, LayerUtils.collectLayerProperties(layer.getContent(), new HashMap<>()));
                    // 自动缩放
                    float maxWidth = drawingView.getMeasuredWidth() * 0.3F;
                    if (update.getW() > maxWidth) {
                        float zoom = maxWidth / update.getW();
                        update.scale(zoom, zoom);
                    }
                    // 居中显示
                    app.layer.Layer source = layer.getContent();
                    update.setX(source.getX() + source.getW() / 2 - update.getW() / 2);
                    update.setY(source.getY() + source.getH() / 2 - update.getH() / 2);
                } else {
                    // 自动缩放
                    float maxWidth = drawingView.getMeasuredWidth() * 0.3F;
                    // When the old layer was not found or not removed, the new layer is scaled and
                    // centered in the view as in applyResource.
                    if (update.getW() > maxWidth) {
                        float zoom = maxWidth / update.getW();
                        update.scale(zoom, zoom);
                    }
                    update.setX((drawingView.getMeasuredWidth() - update.getW()) / 2);
                    update.setY((drawingView.getMeasuredHeight() - update.getH()) / 2);
                }
                // Inserting at the old index keeps the replacement at the same stacking position.
                drawingView.getLayerController().insertLayers(index, LayerUtils.createController(update));
            }

            // With a held layer, resource types that match no branch are ignored.
            return;
        }

        // With no held layer, the resource is added to the canvas as new.
        if (resourceBean != null) {
            applyResource(resourceBean, o);
        }
    }

    @Override
    public void onSubscribe(@NonNull Disposable d) {
        // Stored so that disposeRequest can cancel this load.
        disposable = d;
    }

    public static class ResourceDataViewPresenter extends RecyclerDataView {

        public ResourceDataViewPresenter(DataViewBean bean, StatusRefreshLayout refreshLayout, DataLoader dataLoader) {
            super(bean, refreshLayout, dataLoader);
        }

        @Override
        public RecyclerView createContentView(ViewGroup parent, DataViewBean bean) {
            final RecyclerView contentView = super.createContentView(parent, bean);
            // 四周边距
            int padding = DeviceUtils.dpToPx(12.0F);
            // Items get 12dp of horizontal and 6dp of vertical padding, and clipToPadding false
            // lets them scroll through the padding.
            contentView.setPadding(padding, padding / 2, padding, padding / 2);
            contentView.setClipToPadding(false);
            return contentView;
        }

        @Override
        public void configureAdapter(GodCellRecyclerAdapter adapter) {
            adapter.addCellByType(100000);
            // 添加列表footer
            adapter.addCell(new FooterItemCell(this));
        }
    }
}
