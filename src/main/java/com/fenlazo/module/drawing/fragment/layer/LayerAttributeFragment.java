/*
 * Lets the user view and edit the selected layer's name and property text, and offers a conversion
 * entry for background elements that have a URI. bindViews finds the views and calls bindLayerInfo
 * to fill them. onClick drops rapid taps, then either asks the host activity to open the
 * background conversion menu and closes, or opens a text dialog. Each dialog reports back through
 * LayerAttributeEditListener, which writes the single-line, trimmed text into the layer content
 * and calls refreshLayer to redraw the labels.
 */
package com.fenlazo.module.drawing.fragment.layer;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.fenlazo.R;
import com.fenlazo.module.drawing.dialog.impl.EditTextBottomDilaogFragment;
import com.fenlazo.module.drawing.fragment.BottomLayerFragment;

import app.cache.CacheStore;
import app.device.util.ClickFilter;
import app.design.layer.BackgroundElement;
import app.layer2.Layer;
import app.drawing.panel.DrawingPanelCallback;
import app.ui.list.picker.TitleHolder;

import java.lang.ref.WeakReference;

/**
 * 编辑属性和名称
 */
public class LayerAttributeFragment extends BottomLayerFragment {
    private View convertView;
    private TextView nameText, propertyText;

    /**
     * Static entry used by the dialog callback, so a listener holding only a weak reference can
     * refresh the labels.
     */
    public static void refreshLayer(LayerAttributeFragment fragment, Layer layer) {
        fragment.bindLayerInfo(layer);
    }

    /**
     * An empty or null name or property shows placeholder text instead of a blank label;
     * convertView must already be bound because it is used without a null check.
     */
    private void bindLayerInfo(Layer layer) {
        if (layer == null) {
            return;
        }
        app.layer.Layer content = layer.getContent();
        if (nameText != null) {
            nameText.setText(TextUtils.isEmpty(content.getName()) ? "未命名" : content.getName());
        }
        if (propertyText != null) {
            propertyText.setText(TextUtils.isEmpty(content.getProperty()) ? "未设置" : content.getProperty());
        }
        // The conversion row is shown only for BackgroundElement content whose URI is non-empty;
        // all other content hides it.
        if (content instanceof BackgroundElement && !TextUtils.isEmpty(((BackgroundElement) content).getUri())) {
            convertView.setVisibility(View.VISIBLE);
        } else {
            convertView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.drawing_bottom_fragment_layer_attribute;
    }

    @Override
    public void bindViews(View rootView) {
        new TitleHolder(rootView, this)
                .setTitleRes(R.string.string_layer_attribute);

        int[] ids = {R.id.id_edit_name, R.id.id_edit_property};
        for (int id : ids) {
            rootView.findViewById(id).setOnClickListener(this);
        }

        convertView = rootView.findViewById(R.id.id_convert_layer);
        convertView.setOnClickListener(this);

        nameText = rootView.findViewById(R.id.id_edit_name_txt);
        propertyText = rootView.findViewById(R.id.id_edit_property_txt);

        bindLayerInfo(getValue());
    }

    @Override
    public void onClick(View v) {
        // Taps arriving too soon after the previous one are dropped before the base class sees
        // them.
        if (CacheStore.getByClass(ClickFilter.class).isFastClick()) {
            return;
        }
        // The base class handles every click that passes the filter, even when no layer is bound.
        super.onClick(v);
        Layer layer = getValue();
        if (layer == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.id_convert_layer: {
                FragmentActivity activity = getActivity();
                // Only a host activity implementing DrawingPanelCallback receives the request; the
                // fragment closes either way.
                if (activity != null && activity instanceof DrawingPanelCallback) {
                    ((DrawingPanelCallback) activity).addParam("menu", "background_convert_layer");
                }
                close();
                break;
            }
            case R.id.id_edit_name: {
                new EditTextBottomDilaogFragment().showDialog(getParentFragmentManager(), "编辑图层名称", layer.getContent().getName(), "请输入名称", false, new LayerAttributeEditListener("name", this));
                break;
            }
            case R.id.id_edit_property: {
                new EditTextBottomDilaogFragment().showDialog(getParentFragmentManager(), "编辑属性名称", layer.getContent().getProperty(), "请属性名称", false, new LayerAttributeEditListener("property", this));
                break;
            }
        }
    }

    /**
     * Held by the dialog; the weak reference lets the fragment be collected before the user
     * confirms, and in that case the result is dropped.
     */
    public static class LayerAttributeEditListener implements EditTextBottomDilaogFragment.ResultCallback {
        private final String key;
        private final WeakReference<LayerAttributeFragment> fragmentRef;

        public LayerAttributeEditListener(String key, LayerAttributeFragment fragment) {
            this.key = key;
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onResult(String value) {
            LayerAttributeFragment fragment = this.fragmentRef.get();
            Layer layer = fragment == null ? null : fragment.getValue();
            if (layer == null) {
                return;
            }
            // The key picks which content field to write; any other key leaves the content
            // unchanged but still refreshes the labels.
            if ("property".equals(this.key)) {
                // Line breaks are removed and the ends trimmed, so "  a\nb " is stored as "ab";
                // null stays null.
                layer.getContent().setProperty(value == null ? null : value.replace("\n", "").replace("\r", "").trim());
            } else if ("name".equals(this.key)) {
                layer.getContent().setName(value == null ? null : value.replace("\n", "").replace("\r", "").trim());
            }
            refreshLayer(fragment, layer);
        }
    }
}
