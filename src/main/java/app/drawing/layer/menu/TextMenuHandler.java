/*
 * Supplies the layer menu for text layers and routes each tap to an editor. Both fillMenu and
 * handleExtraAction decide support by whether the layer's content is a TextElement, and
 * handleExtraAction also requires a TextPresenter before it acts. The items cover edit, font,
 * size, color, effects, style, alignment and spacing, followed by the relation item and the base
 * items. Color picks are written back through setColor4 and mirrored onto the tapped row. Text
 * edits pass through TextEditListener, which holds the presenter weakly.
 */
package app.drawing.layer.menu;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlazo.R;
import com.fenlazo.module.drawing.bean.menu.ControlMenuBean;
import com.fenlazo.module.drawing.bean.menu.FontIconControlMenuBean;
import com.fenlazo.module.drawing.bean.menu.IconColorControlMenuBean;
import com.fenlazo.module.drawing.dialog.impl.EditTextBottomDilaogFragment;
import com.fenlazo.module.drawing.fragment.BottomFragment;
import com.fenlazo.module.drawing.fragment.data.ColorSelectMenuFragment;
import com.fenlazo.module.drawing.fragment.layer.text.TextLayerAlignFragment;
import com.fenlazo.module.drawing.fragment.layer.text.TextLayerEffectsFragment;
import com.fenlazo.module.drawing.fragment.layer.text.TextLayerFontFragment;
import com.fenlazo.module.drawing.fragment.layer.text.TextLayerSizeFragment;
import com.fenlazo.module.drawing.fragment.layer.text.TextLayerSpaceFragment;
import com.fenlazo.module.drawing.fragment.layer.text.TextLayerStyleFragment;

import app.design.layer.TextElement;
import app.drawing.editor.menu.DrawingMenuController;
import app.layer2.Layer;
import app.layer2.TextPresenter;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

public class TextMenuHandler extends LayerMenuBase {

    public TextMenuHandler(Map<String, BottomFragment> fragments) {
        super(fragments);
    }

    @Override
    public void fillMenu(List<ControlMenuBean> controlMenuBeans, Layer layer, boolean fromCanvas) {
        // Support is decided by the content type, not the layer class, so a layer whose content is
        // null or another element gets no items.
        TextElement textElement = layer.getContent() != null && layer.getContent() instanceof TextElement ? (TextElement) layer.getContent() : null;
        if (textElement == null) {
            return;
        }
        controlMenuBeans.add(new FontIconControlMenuBean(R.string.string_menu_layer_edit, R.string.icon_keyboard_edit, "layer", "edit"));
        controlMenuBeans.add(new FontIconControlMenuBean(R.string.string_menu_layer_font, R.string.icon_font, "layer", "text_font"));
        controlMenuBeans.add(new FontIconControlMenuBean(R.string.string_menu_layer_font_size, R.string.icon_font_size, "layer", "text_size"));
        // The color row is an IconColorControlMenuBean carrying an icon plus the current color,
        // and handleExtraAction checks for that type when it updates the row.
        controlMenuBeans.add(new IconColorControlMenuBean(R.string.string_menu_layer_color, R.string.icon_text, textElement.getColor(), "layer", "text_color"));
        controlMenuBeans.add(new FontIconControlMenuBean(R.string.string_menu_layer_font_effects, R.string.icon_text_nature, "layer", "text_effects"));
        controlMenuBeans.add(new FontIconControlMenuBean(R.string.string_menu_layer_style, R.string.icon_text_style, "layer", "text_style"));
        controlMenuBeans.add(new FontIconControlMenuBean(R.string.string_menu_layer_align, R.string.icon_text_align, "layer", "text_align"));
        controlMenuBeans.add(new FontIconControlMenuBean(R.string.string_menu_layer_space, R.string.icon_text_space, "layer", "text_space"));
        // The relation item and the base items follow the eight text items, so those keep the
        // first rows.
        addRelationItem(controlMenuBeans, layer, fromCanvas);

        super.fillMenu(controlMenuBeans, layer, fromCanvas);

    }

    @Override
    public BottomFragment handleExtraAction(AppCompatActivity activity, ControlMenuBean menuBean,
                                            DrawingMenuController drawingMenuController, Layer layer, RecyclerView recyclerView, int position) {
        TextElement textElement = layer.getContent() != null && layer.getContent() instanceof TextElement ? (TextElement) layer.getContent() : null;
        if (textElement == null) {
            return null;
        }
        // Both checks are needed because the values below are read from the TextElement while the
        // casts and updates go through TextPresenter.
        if (!(layer instanceof TextPresenter)) {
            return null;
        }
        // The edit case shows its dialog directly and then reaches the final null return.
        if ("edit".equals(menuBean.getParam())) {
            EditTextBottomDilaogFragment dilaogFragment = new EditTextBottomDilaogFragment();
            // The dialog starts from the current text, and the listener is given the presenter so
            // it can call updateText on the result.
            dilaogFragment.showDialog(activity.getSupportFragmentManager(), "\u7f16\u8f91\u6587\u672c", textElement.getVal(), null, true, new TextEditListener((TextPresenter) layer));
        } else if ("text_color".equals(menuBean.getParam())) {
            // The picker starts from the element's color at tap time, and each pick is then
            // applied through setColor4 on the presenter.
            return ((ColorSelectMenuFragment) getFragment(ColorSelectMenuFragment.class)).withArguments(ColorSelectMenuFragment.createArguments("color", false, textElement.getColor())).setListener2((source, messageType, messageNote, execute) -> {
                if (messageNote != null && messageNote instanceof Integer && layer != null) {
                    TextPresenter textPresenter = (TextPresenter) layer;
                    Integer color = (Integer) messageNote;
                    textPresenter.setColor4(color);
                    // If the bean is some other type, the text color still changes but the row is
                    // not refreshed.
                    if (menuBean instanceof IconColorControlMenuBean) {
                        ((IconColorControlMenuBean) menuBean).setColor(color);
                        if (recyclerView != null && recyclerView.getAdapter() != null) {
                            recyclerView.getAdapter().notifyItemChanged(position);
                        }
                    }
                }
            });
        } else if ("text_size".equals(menuBean.getParam())) {
            // Each remaining param maps to one fragment built for this layer; any unknown param
            // reaches the null return.
            return getLayerFragment(TextLayerSizeFragment.class, layer);
        } else if ("text_align".equals(menuBean.getParam())) {
            return getLayerFragment(TextLayerAlignFragment.class, layer);
        } else if ("text_style".equals(menuBean.getParam())) {
            return getLayerFragment(TextLayerStyleFragment.class, layer);
        } else if ("text_space".equals(menuBean.getParam())) {
            return getLayerFragment(TextLayerSpaceFragment.class, layer);
        } else if ("text_effects".equals(menuBean.getParam())) {
            return getLayerFragment(TextLayerEffectsFragment.class, layer);
        } else if ("text_font".equals(menuBean.getParam())) {
            return getLayerFragment(TextLayerFontFragment.class, layer);
        }
        return null;
    }

    // Applies the edited text to the layer if it changed, then drops the layer reference.
    public static class TextEditListener implements EditTextBottomDilaogFragment.ResultCallback {

        /**
         * A weak reference, so the dialog callback does not hold on to the presenter. It is null
         * for a null presenter, which makes onResult do nothing.
         */
        private final WeakReference<TextPresenter> viewRef;

        public TextEditListener(TextPresenter textLayer) {
            this.viewRef = textLayer == null ? null : new WeakReference<>(textLayer);
        }

        @Override
        public void onResult(String result) {
            TextPresenter textLayer = viewRef == null ? null : viewRef.get();
            // Equal strings, or two nulls, skip updateText; for example, editing "Hi" and
            // confirming "Hi" leaves the layer untouched.
            if (textLayer != null && !TextUtils.equals(textLayer.getContent().getVal(), result)) {
                textLayer.updateText(result);
            }
            // After clearing, any later onResult call finds no presenter and ignores the result.
            if (viewRef != null) {
                viewRef.clear();
            }

        }
    }

}
