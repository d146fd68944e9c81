/*
 * Horizontal list of the canvas layers of one type, text or image, taken from the host activity's
 * drawing view and preceded by an add cell for that type. Taps toggle a layer's visibility, open a
 * text editor for a text layer, or start an image pick for a bitmap layer. The picked image goes
 * through a crop screen, and the crop result either replaces that layer's image or inserts a new
 * image layer. Row positions travel through those screens as string params and are looked up again
 * in the current item list when the results arrive.
 */
package com.fenlazo.module.drawing.fragment.common.pager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.core.widget.adapter.recycler.manager.CellLinearLayoutManager;
import cn.quavatro.drawing.DrawingView;

import com.fenlazo.R;
import com.fenlazo.module.drawing.dialog.impl.EditTextBottomDilaogFragment;
import com.fenlazo.module.drawing.widget.LayerPreView;
import com.fenlazo.ui.crop.ImageCropActivity;
import com.fenlazo.ui.crop.ImageCropView;
import com.fenlazo.ui.picker.ResourcePickerActivity;

import app.cache.CacheStore;
import app.device.util.ClickFilter;
import app.drawing.panel.DrawingPanelCallback;
import app.file.DeviceUtils;
import app.util.AlertHelper;
import app.style.CropRect;
import app.layer2.BitmapLayer;
import app.layer2.GroupLayer;
import app.layer2.Layer;
import app.layer2.LayerUtils;
import app.layer2.TextPresenter;
import app.design.layer.ImageElement;
import app.design.layer.TextElement;
import app.kit.ui.picker.resource.bean.PickedResource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 图层列表
 */
public class LayerEditPagerFragment extends Fragment implements CustomRecyclerView.OnItemClickListener {

    /**
     * Items are untyped: the add-cell key String first, then layers, and each view type is chosen
     * from the item's class.
     */
    public static class LayerAdapter extends RecyclerView.Adapter {

        public static class TextLayerHolder extends RecyclerView.ViewHolder {

            private TextView textView;
            private TextView closeView;

            public TextLayerHolder(@NonNull View itemView) {
                super(itemView);
                textView = itemView.findViewById(R.id.text);
                closeView = itemView.findViewById(R.id.close);
            }

            public TextView getCloseView() {
                return closeView;
            }

            /**
             * Newlines are removed and runs of spaces collapsed, so "Hello\n  world" shows as
             * "Hello world"; setText is skipped when the text is unchanged.
             */
            public void bindText(String text) {
                text = null != text ? text.replace("\n", "").replaceAll(" +", " ") : "";
                if (!TextUtils.equals(textView.getText(), text)) {
                    textView.setText(text);
                }
            }
        }

        public static class PreviewLayerHolder extends RecyclerView.ViewHolder {

            private LayerPreView preview;
            private TextView closeView;

            public PreviewLayerHolder(@NonNull View itemView) {
                super(itemView);
                preview = itemView.findViewById(R.id.preview);
                closeView = itemView.findViewById(R.id.close);
            }

            public LayerPreView getPreview() {
                return preview;
            }

            public TextView getPreviewCloseView() {
                return closeView;
            }
        }

        public static class AddLayerHolder extends RecyclerView.ViewHolder {

            private TextView iconView;
            private TextView nameView;

            public AddLayerHolder(@NonNull View itemView) {
                super(itemView);
                iconView = itemView.findViewById(R.id.icon);
                nameView = itemView.findViewById(R.id.name);
            }

        }

        /**
         * After loadLayers, index 0 holds the type key and every later entry is a layer.
         */
        private final List items;
        private LayoutInflater inflater;

        public LayerAdapter() {
            this.items = new ArrayList();
        }

        public void releaseItems() {
            items.clear();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }


        /**
         * TextPresenter is tested before Layer, so a text layer gets type 2 and a text cell rather
         * than a preview. String gives 1, which like 0 falls to the add cell in
         * onCreateViewHolder.
         */
        @Override
        public int getItemViewType(int position) {
            Object object = items.get(position);
            if (null != object) {
                if (object instanceof String) {
                    return 1;
                } else if (object instanceof TextPresenter) {
                    return 2;
                } else if (object instanceof Layer) {
                    return 9;
                }
            }
            return 0;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Object object = items.get(position);
            if (null == object) {
                return;
            }
            // Holder and item must agree; a mismatched pair binds nothing.
            if (holder instanceof TextLayerHolder && object instanceof TextPresenter) {
                TextPresenter layer = (TextPresenter) object;
                TextElement presenter = (TextElement) (layer.getContent());
                TextLayerHolder textHolder = (TextLayerHolder) holder;
                textHolder.bindText(layer.resolveText(presenter.getVal()));
                // The close label shows the visible or hidden icon according to the content's
                // current visibility.
                textHolder.getCloseView().setText(layer.getContent().isVisible() ? R.string.icon_visible : R.string.icon_gone);
            } else if (holder instanceof PreviewLayerHolder && object instanceof Layer) {
                PreviewLayerHolder previewLayerHolder = (PreviewLayerHolder) holder;
                LayerPreView preview = previewLayerHolder.getPreview();
                Layer layer = (Layer) object;
                preview.setLayer(layer);
                previewLayerHolder.getPreviewCloseView().setText(layer.getContent().isVisible() ? R.string.icon_visible : R.string.icon_gone);
            } else if (holder instanceof AddLayerHolder && object instanceof String) {
                // Only the "text" and "image" keys get an icon and title; any other key leaves the
                // cell as inflated.
                if ("text".equals(object)) {
                    AddLayerHolder addLayerHolder = (AddLayerHolder) holder;
                    addLayerHolder.iconView.setText(R.string.icon_layer_text);
                    addLayerHolder.nameView.setText(R.string.string_layer_add_text_tit);
                } else if ("image".equals(object)) {
                    AddLayerHolder addLayerHolder = (AddLayerHolder) holder;
                    addLayerHolder.iconView.setText(R.string.icon_layer_image);
                    addLayerHolder.nameView.setText(R.string.string_layer_add_image_tit);
                }
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The inflater is created from the first parent's context and reused for later cells.
            if (null == inflater) {
                inflater = LayoutInflater.from(parent.getContext());
            }
            if (viewType == 9) {
                return new PreviewLayerHolder(inflater.inflate(R.layout.drawing_cell_item_layer_preview_view, parent, false));
            } else if (viewType == 2) {
                return new TextLayerHolder(inflater.inflate(R.layout.drawing_cell_item_layer_preview_text_view, parent, false));
            }
            return new AddLayerHolder(inflater.inflate(R.layout.drawing_cell_item_layer_add, parent, false));
        }

    }

    /**
     * Request code for the resource picker; crop results are matched under 3245 in
     * onActivityResult.
     */
    private static final int REQUEST_PICK_IMAGE = 1001;

    private final LayerAdapter adapter;
    private boolean showLocked = false;
    // Held here because a layer keeps its listener only weakly.
    private Layer.LayerListener refreshListener;

    public LayerEditPagerFragment() {
        this.adapter = new LayerAdapter();
    }

    /**
     * This only affects lists built by later loadLayers calls, which run in onCreateView. Set it
     * before the view is created, as the pager adapter's getItem does.
     */
    public void setShowLocked(boolean showLocked) {
        this.showLocked = showLocked;
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick2(RecyclerView parent, View itemView, RecyclerView.ViewHolder holder, int position, float cX, float cY) {
        // The position indexes the adapter items directly, and item 0 is the add cell.
        final Object object = adapter.items.get(position);
        if (object == null || CacheStore.getByClass(ClickFilter.class).isFastClick()) {
            return;
        }
        boolean isLayer = object instanceof Layer;
        if (isLayer) {
            // 点中显示按钮时切换图层的可见性
            if (CacheStore.getByClass(ClickFilter.class).isPointInView(holder.itemView.findViewById(R.id.close_view), cX, cY)) {
                if (object != null && isLayer) {
                    TextView closeView = holder.itemView.findViewById(R.id.close);
                    Layer info = (Layer) (object);
                    boolean isShow = !info.getContent().isVisible();
                    info.setVisible(isShow);
                    closeView.setText(isShow ? R.string.icon_visible : R.string.icon_gone);
                }
            } else if (object instanceof TextPresenter) {
                // The edit result updates the presenter's text and rebinds only this position.
                new EditTextBottomDilaogFragment().showDialog(getFragmentManager(), "编辑文本", ((TextPresenter) object).getContent().getVal(), "请输入文字内容", true,
                        val -> LayerEditPagerFragment.this.onTextEdited(object, position, val));
            } else if (object instanceof BitmapLayer) {
                // 替换图片
                ResourcePickerActivity.launchFromFragmentForResult(this, "image", "" + position, REQUEST_PICK_IMAGE);
            }
            return;
        } else if (object instanceof String) {
            // 添加项目：
            if ("text".equals(object)) {
                // Adding is delegated to the activity by naming the type; no layer is created
                // here.
                FragmentActivity activity = getActivity();
                if (activity != null && activity instanceof DrawingPanelCallback) {
                    ((DrawingPanelCallback) activity).setTitle("text");
                }
            } else if ("image".equals(object)) {
                FragmentActivity activity = getActivity();
                if (activity != null && activity instanceof DrawingPanelCallback) {
                    ((DrawingPanelCallback) activity).setTitle("image");
                }
            }
        }
    }

    /**
     * Called through the listener set on a bitmap layer before setUriWithCrop; param is that
     * layer's row as a string. The listener is removed after the first call, so each crop edit
     * rebinds its cell once.
     */
    private void onLayerRefreshed(String param, Layer layer, boolean isTransform) {
        adapter.notifyItemChanged(Integer.parseInt(param));
        layer.setListener(null);
    }

    private void onTextEdited(Object resouceObject, int pos, String result) {
        ((TextPresenter) (resouceObject)).updateText(result);
        adapter.notifyItemChanged(pos);
    }

    /**
     * Rebuilds the list as the type key followed by every matching layer, in getLayers2 order.
     */
    private void loadLayers(String type) {
        try {
            FragmentActivity activity = getActivity();
            DrawingView view = null;
            if (activity != null && activity instanceof DrawingPanelCallback) {
                view = ((DrawingPanelCallback) activity).getDrawingView();
            }
            adapter.items.clear();
            adapter.items.add(type);
            // Any exception here, including one from a missing drawing view, ends in the warning
            // toast. By then the list already holds only the add cell.
            List<Layer> layers = view.getLayerController().getLayers2(true);
            int sz = layers.size();
            for (int i = 0; i < sz; i++) {
                collectLayers(adapter.items, type, layers.get(i));
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            if (getActivity() != null) {
                AlertHelper.showWarningRes(getActivity(), R.string.string_msg_error_resource_picker, Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Depth-first. A disabled layer is skipped together with its children, and so is a locked one
     * unless showLocked is set. A layer of the requested kind is added, a group is descended into,
     * and anything else is ignored.
     */
    public void collectLayers(List list, String type, Layer layer) {
        if (layer.getContent().isDisabled() || (!showLocked && layer.getContent().isLock())) {
            return;
        }
        if ("image".equals(type) && layer instanceof BitmapLayer) {
            list.add(layer);
        } else if ("text".equals(type) && layer instanceof TextPresenter) {
            list.add(layer);
        } else if (layer instanceof GroupLayer) {
            List<Layer> layers = ((GroupLayer) (layer)).getLayerList();
            int lSz = layers.size();
            for (int i = 0; i < lSz; i++) {
                collectLayers(list, type, layers.get(i));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        DrawingView view = null;
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof DrawingPanelCallback) {
            view = ((DrawingPanelCallback) activity).getDrawingView();
        }
        // Every result needs the drawing view; without it a warning is shown and nothing else
        // happens, even for other request codes.
        if (view == null) {
            AlertHelper.showWarningRes(getActivity(), R.string.string_msg_error_resource_picker, Toast.LENGTH_SHORT);
            return;
        }
        Serializable serializable = null != data ? data.getSerializableExtra("data") : null;
        // Only OK results that carry data reach either branch below; any other request code goes
        // to the superclass.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK && null != data) {
            // 图层图片替换：
            if (null != serializable && serializable instanceof PickedResource) {
                PickedResource item = (PickedResource) serializable;
                // The resource URI is used, or its icon when the URI is empty.
                String uri = TextUtils.isEmpty(item.getUri()) ? item.getIcon() : item.getUri();
                final String param = data.getStringExtra("param");
                Pattern pattern = Pattern.compile("[0-9]*");
                // A null or non-digit param carries no row, so the crop takes the "ratio" extra,
                // -1 when absent. A digit param is a row position, and the crop is configured with
                // that layer's width divided by its height.
                if (param == null || !pattern.matcher(param).matches()) {
                    ImageCropActivity.startFromFragment(this, param, new ImageCropView.CropConfig(uri, data.getFloatExtra("ratio", -1), false));
                } else {
                    try {
                        // A stale or out-of-range position throws and is reported by the catch.
                        Object object = adapter.items.get(Integer.parseInt(param));
                        if (object instanceof Layer) {
                            ImageCropActivity.startFromFragment(this, param, new ImageCropView.CropConfig(uri, ((Layer) (object)).getContent().getW() / ((Layer) (object)).getContent().getH(), false));
                        }
                    } catch (Exception ex) {
                        AlertHelper.showWarningRes(getActivity(), R.string.string_msg_error_resource_picker, Toast.LENGTH_SHORT);
                    }
                }
            } else {
                AlertHelper.showWarningRes(getActivity(), R.string.string_msg_error_resource_picker, Toast.LENGTH_SHORT);
            }
        } else if (requestCode == 3245 && resultCode == Activity.RESULT_OK && null != data) {
            // 修改裁剪
            if (null != serializable && serializable instanceof ImageCropView.CropConfig) {
                ImageCropView.CropConfig config = (ImageCropView.CropConfig) serializable;
                final String param = data.getStringExtra("flag");
                Pattern pattern = Pattern.compile("[0-9]*");
                // A null or non-digit flag adds a new image layer; a digit flag is the row of the
                // bitmap layer whose image is re-cropped.
                if (param == null || !pattern.matcher(param).matches()) {
                    // 添加图层
                    ImageElement presenter = ImageElement.create(view.getLayerController().getWidth(), view.getLayerController().getHeight(), config.uri,
                            config.ratio, new CropRect(config.left, config.top, config.right, config.bottom, config.rotate), 0.6f);
                    view.getLayerController().insertLayers(-1, LayerUtils.createController(presenter));
                } else {
                    // 修改裁剪
                    try {
                        Object object = adapter.items.get(Integer.parseInt(param));
                        if (object instanceof BitmapLayer) {
                            ((BitmapLayer) (object)).setListener(refreshListener = (i, b) -> LayerEditPagerFragment.this.onLayerRefreshed(param, i, b));
                            ((BitmapLayer) (object)).setUriWithCrop(config.uri, new CropRect(config.left, config.top, config.right, config.bottom, config.rotate));
                        }
                    } catch (Exception e) {
                        AlertHelper.showWarningRes(getActivity(), R.string.string_msg_error_resource_picker, Toast.LENGTH_SHORT);
                    }
                }
            } else {
                AlertHelper.showWarningRes(getActivity(), R.string.string_msg_error_resource_picker, Toast.LENGTH_SHORT);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        Bundle bundle = getArguments();
        if (null == bundle) {
            bundle = new Bundle();
        }

        // 6dp base unit, giving 18dp horizontal and 6dp vertical padding; clipToPadding is off, so
        // cells scroll through the padding.
        int sizeL6 = DeviceUtils.dpToPx(6.0f);

        CustomRecyclerView recyclerView = new CustomRecyclerView(getContext());
        recyclerView.setOnItemClickListener(this);

        CellLinearLayoutManager gridLayoutManager = new CellLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);

        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);

        recyclerView.setPadding(sizeL6 * 3, sizeL6, sizeL6 * 3, sizeL6);
        recyclerView.setClipToPadding(false);

        // Items are loaded before the adapter is attached; a missing type argument lists text
        // layers.
        loadLayers(bundle.getString("type", "text"));

        recyclerView.setAdapter(adapter);

        return recyclerView;

    }

    @Override
    public boolean onItemLongClick2(RecyclerView parent, View itemView, RecyclerView.ViewHolder holder, int position, float cX, float cY) {
        return false;
    }

    @Override
    public void onDestroy() {
        if (null != adapter) {
            // Clears the items so the adapter stops holding layers after the fragment is
            // destroyed.
            adapter.releaseItems();
        }
        super.onDestroy();
    }
}
