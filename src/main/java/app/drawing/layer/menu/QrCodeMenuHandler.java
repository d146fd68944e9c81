/*
 * Supplies the layer menu for QR-code layers and routes each tapped item to its editor. fillMenu
 * lists edit, code color, background color, logo, style, padding and error-level items, then the
 * relation item and the base items. handleExtraAction matches the item's param to a text dialog, a
 * color picker, or a per-layer bottom fragment. Each color picker's listener writes back to the
 * layer and refreshes the tapped row. Text edits go through QrCodeTextEditListener, which holds
 * the layer only weakly and applies the result once.
 */
package app.drawing.layer.menu;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlazo.R;
import com.fenlazo.module.drawing.bean.menu.ColorControlMenuBean;
import com.fenlazo.module.drawing.bean.menu.ControlMenuBean;
import com.fenlazo.module.drawing.bean.menu.FontIconControlMenuBean;
import com.fenlazo.module.drawing.dialog.impl.EditTextBottomDilaogFragment;
import com.fenlazo.module.drawing.fragment.BottomFragment;
import com.fenlazo.module.drawing.fragment.data.ColorSelectMenuFragment;
import com.fenlazo.module.drawing.fragment.layer.qrcode.QRCodeLayerLevelFragment;
import com.fenlazo.module.drawing.fragment.layer.qrcode.QRCodeLayerLogoFragment;
import com.fenlazo.module.drawing.fragment.layer.qrcode.QRCodeLayerPaddingFragment;
import com.fenlazo.module.drawing.fragment.layer.qrcode.QRCodeLayerStyleFragment;

import app.design.layer.QrCodeElement;
import app.drawing.editor.menu.DrawingMenuController;
import app.layer2.Layer;
import app.layer2.QrCodeController;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

public class QrCodeMenuHandler extends LayerMenuBase {

    public QrCodeMenuHandler(Map<String, BottomFragment> fragments) {
        super(fragments);
    }

    @Override
    public void fillMenu(List<ControlMenuBean> controlMenuBeans, Layer layer, boolean fromCanvas) {
        // Other layer types leave the list unchanged and also skip the base items.
        if (layer == null || !(layer instanceof QrCodeController)) {
            return;
        }
        QrCodeElement qrCodeElement = ((QrCodeController) layer).getContent();
        controlMenuBeans.add(new FontIconControlMenuBean(R.string.string_menu_layer_edit, R.string.icon_keyboard_edit, "layer", "qrcode_edit"));
        // Both color rows start from the element's current code color and background, read when
        // the menu is built.
        controlMenuBeans.add(new ColorControlMenuBean(R.string.string_menu_layer_color, qrCodeElement.getColor(), "layer", "qrcode_color"));
        controlMenuBeans.add(new ColorControlMenuBean(R.string.string_background_color, qrCodeElement.getBackground(), "layer", "qrcode_background"));
        controlMenuBeans.add(new FontIconControlMenuBean(R.string.string_menu_layer_logo, R.string.icon_qrcode_logo, "layer", "qrcode_logo"));
        controlMenuBeans.add(new FontIconControlMenuBean(R.string.string_menu_layer_style, R.string.icon_qrcode_style, "layer", "qrcode_style"));
        controlMenuBeans.add(new FontIconControlMenuBean(R.string.string_menu_layer_padding, R.string.icon_padding, "layer", "qrcode_padding"));
        controlMenuBeans.add(new FontIconControlMenuBean(R.string.string_menu_layer_error_rate, R.string.icon_rate, "layer", "qrcode_level"));
        // The relation item and the base items come after the QR-specific ones, so those keep the
        // first seven rows.
        addRelationItem(controlMenuBeans, layer, fromCanvas);
        super.fillMenu(controlMenuBeans, layer, fromCanvas);
    }
    @Override
    public BottomFragment handleExtraAction(AppCompatActivity activity, ControlMenuBean menuBean, DrawingMenuController drawingMenuController, Layer layer, RecyclerView recyclerView, int position) {
        // Other layer types get nothing built, and the method returns null for them.
        if (layer == null || !(layer instanceof QrCodeController)) {
            return null;
        }
        final QrCodeController qrCodeLayer = (QrCodeController) layer;
        final QrCodeElement qrCodeElement = qrCodeLayer.getContent();
        // The edit case shows its own dialog and then falls through to the final null return,
        // since it opens no bottom fragment.
        if ("qrcode_edit".equals(menuBean.getParam())) {
            EditTextBottomDilaogFragment dilaogFragment = new EditTextBottomDilaogFragment();
            // The listener receives the controller rather than the element, so it can call
            // updateVal when the dialog reports back.
            dilaogFragment.showDialog(activity.getSupportFragmentManager(), "\u7f16\u8f91\u4e8c\u7ef4\u7801\u5185\u5bb9", qrCodeElement.getVal(), "\u7f51\u5740(http://)\u6216\u6587\u672c", true, new QrCodeTextEditListener(qrCodeLayer));

        } else if ("qrcode_color".equals(menuBean.getParam())) {
            // The start color is read from the element at tap time. The listener casts the layer
            // again and applies each pick through setColor3.
            return ((ColorSelectMenuFragment) getFragment(ColorSelectMenuFragment.class)).withArguments(ColorSelectMenuFragment.createArguments("color", false, qrCodeElement.getColor())).setListener2((source, messageType, messageNote, execute) -> {
                if (messageNote != null && messageNote instanceof Integer && layer != null) {
                    QrCodeController qrCodeLayer2 = (QrCodeController) layer;
                    Integer color = (Integer) messageNote;
                    qrCodeLayer2.setColor3(color);
                    // The bean is updated only if it is a ColorControlMenuBean; otherwise the
                    // layer still changes but the row keeps its old color.
                    if (menuBean instanceof ColorControlMenuBean) {
                        ((ColorControlMenuBean) menuBean).setColor(color);
                        // notifyItemChanged redraws only the tapped row at position. With no
                        // RecyclerView or adapter, the bean still holds the new color for the next
                        // bind.
                        if (recyclerView != null && recyclerView.getAdapter() != null) {
                            recyclerView.getAdapter().notifyItemChanged(position);
                        }
                    }
                }
            });
        } else if ("qrcode_background".equals(menuBean.getParam())) {
            // Unlike the code color, this passes true to createArguments and writes through the
            // generic Layer.setBackground2.
            return ((ColorSelectMenuFragment) getFragment(ColorSelectMenuFragment.class)).withArguments(ColorSelectMenuFragment.createArguments("color", true, qrCodeElement.getBackground())).setListener2((source, messageType, messageNote, execute) -> {
                if (messageNote != null && messageNote instanceof Integer && layer != null) {
                    Integer color = (Integer) messageNote;
                    layer.setBackground2(color);
                    if (menuBean instanceof ColorControlMenuBean) {
                        ((ColorControlMenuBean) menuBean).setColor(color);
                        if (recyclerView != null && recyclerView.getAdapter() != null) {
                            recyclerView.getAdapter().notifyItemChanged(position);
                        }
                    }
                }
            });
        } else if ("qrcode_padding".equals(menuBean.getParam())) {
            // getLayerFragment is given this layer, so the returned fragment edits this QR code;
            // the level, logo and style cases below follow the same pattern.
            return getLayerFragment(QRCodeLayerPaddingFragment.class, layer);
        } else if ("qrcode_level".equals(menuBean.getParam())) {
            return getLayerFragment(QRCodeLayerLevelFragment.class, layer);
        } else if ("qrcode_logo".equals(menuBean.getParam())) {
            return getLayerFragment(QRCodeLayerLogoFragment.class, layer);
        } else if ("qrcode_style".equals(menuBean.getParam())) {
            return getLayerFragment(QRCodeLayerStyleFragment.class, layer);
        }
        return null;
    }

    // Applies the edited content to the layer if it changed, then drops the layer reference.
    public static class QrCodeTextEditListener implements EditTextBottomDilaogFragment.ResultCallback {

        /**
         * A weak reference, so a pending dialog callback does not keep the layer alive. It is null
         * when the listener is built with a null layer, which turns onResult into a no-op.
         */
        private final WeakReference<QrCodeController> viewRef;

        public QrCodeTextEditListener(QrCodeController qrCodeView) {
            this.viewRef = qrCodeView == null ? null : new WeakReference<>(qrCodeView);
        }

        @Override
        public void onResult(String result) {
            // If the layer has already been collected, get returns null and the result is dropped.
            QrCodeController qrCodeView = viewRef == null ? null : viewRef.get();
            // TextUtils.equals treats two nulls as equal, so an unchanged value skips updateVal;
            // for example, an old value "abc" and a result "abc" does nothing.
            if (qrCodeView != null && !TextUtils.equals(qrCodeView.getContent().getVal(), result)) {
                qrCodeView.updateVal(result);
            }
            // Clearing after the first result means any later onResult call on this listener finds
            // no layer and does nothing.
            if (viewRef != null) {
                viewRef.clear();
            }

        }
    }
}
