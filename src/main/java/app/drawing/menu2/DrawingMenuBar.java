/*
 * Wires the drawing editor's top menu bar to one click listener and keeps the export label, the
 * delete, copy and alpha buttons, and the select container. updateButtons enables the layer
 * actions from the current layer. setMode chooses the export label text.
 */
package app.drawing.menu2;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import cn.quavatro.ui.R;

import com.fenlazo.module.widget.ImageTextView;

import app.layer2.Layer;
import app.layer2.PlainBitmapLayer;
import app.drawing.editor.menu.PanelResetHelper;

public class DrawingMenuBar extends PanelResetHelper {
    private TextView exportLabel;
    public ImageTextView deleteButton;
    public ImageTextView copyButton;
    public ImageTextView alphaButton;

    private View selectContainer;

    public DrawingMenuBar(Activity context, View.OnClickListener listener) {
        // These views only get the listener; no reference to them is kept.
        int[] ids = new int[]{
                R.id.back,
                com.fenlazo.R.id.id_more,
                com.fenlazo.R.id.id_layer_manage,
                R.id.close,
        };

        for (int id : ids) {
            context.findViewById(id).setOnClickListener(listener);
        }

        selectContainer = context.findViewById(com.fenlazo.R.id.id_select_container);
        exportLabel = context.findViewById(com.fenlazo.R.id.id_export);
        deleteButton = context.findViewById(com.fenlazo.R.id.id_delete);
        copyButton = context.findViewById(com.fenlazo.R.id.id_copy);
        alphaButton = context.findViewById(com.fenlazo.R.id.id_alpha);
        exportLabel.setOnClickListener(listener);
        deleteButton.setOnClickListener(listener);
        copyButton.setOnClickListener(listener);
        alphaButton.setOnClickListener(listener);
        // Starts with no layer, so the three layer buttons are disabled and the select container
        // is hidden.
        updateButtons(null);
    }

    @Override
    public void reset() {
        super.reset();
    }

    /**
     * Every call hides the select container first, whatever the layer. A null layer disables all
     * three buttons.
     */
    public void updateButtons(Layer layer) {
        setSelectVisible(false);
        if (layer != null) {
            // Copy stays disabled for a PlainBitmapLayer, while delete and alpha are still
            // enabled.
            copyButton.setEnabled(!(layer instanceof PlainBitmapLayer));
            deleteButton.setEnabled(true);
            alphaButton.setEnabled(true);
        } else {
            deleteButton.setEnabled(false);
            copyButton.setEnabled(false);
            alphaButton.setEnabled(false);
        }
    }

    /**
     * "result" shows done, "edit_element" and "edit_template" both show update, and any other
     * value, null included, shows export. Returns this so calls can be chained.
     */
    public DrawingMenuBar setMode(String mode) {
        if ("result".equals(mode)) {
            exportLabel.setText(com.fenlazo.R.string.string_done);
        } else if ("edit_element".equals(mode)) {
            exportLabel.setText(com.fenlazo.R.string.string_update);
        } else if ("edit_template".equals(mode)) {
            exportLabel.setText(com.fenlazo.R.string.string_update);
        } else {
            exportLabel.setText(com.fenlazo.R.string.string_export);
        }
        return this;
    }

    public void setSelectVisible(boolean show) {
        selectContainer.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
