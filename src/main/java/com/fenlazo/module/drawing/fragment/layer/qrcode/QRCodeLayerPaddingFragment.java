/*
 * Pixel slider that edits the padding of a QR code layer. bindViews caps the range at a quarter of
 * the element's width and starts from the current padding. Each progress change applies the value
 * through setPadding.
 */
package com.fenlazo.module.drawing.fragment.layer.qrcode;

import android.view.View;

import com.fenlazo.R;
import com.fenlazo.module.drawing.fragment.BottomLayerFragment;
import com.fenlazo.module.widget.CustomSeekBar;

import app.design.layer.QrCodeElement;
import app.layer2.QrCodeController;
import app.ui.list.picker.SeekBarHolder;
import app.ui.list.picker.TitleHolder;

public class QRCodeLayerPaddingFragment extends BottomLayerFragment<QrCodeController> implements CustomSeekBar.OnSeekBarChangeListener {
    private SeekBarHolder paddingBar;
    @Override
    public void bindViews(View view) {
        new TitleHolder(view,this).setTitleRes(R.string.string_menu_layer_padding);
        this.paddingBar = new SeekBarHolder(view).setNameRes(R.string.string_menu_layer_padding);
        this.paddingBar.seekBar.setOnSeekBarChangeListener(this);
        QrCodeController h = getValue();
        if (h==null){
            return;
        }
        // Example: a width of 400 gives a maximum of 100 px, and a stored padding of 12.7 shows as
        // 12.
        this.paddingBar
                .setMax((int) (((QrCodeElement)h.getContent()).getW()/4.0f))
                .setUnit("px")
                .setValue((int)  ((QrCodeElement)h.getContent()).getPadding());
    }

    @Override
    public int getLayoutRes() {
        return R.layout.drawing_bottom_fragment_layer_seekbar;
    }

    @Override
    public void onProgressChanged(CustomSeekBar seekBar, int progress, boolean fromUser) {
        QrCodeController h = getValue();
        if (h!=null && this.paddingBar!=null){
            // The layer is updated before the shown value, and neither happens without a layer.
            h.setPadding(progress);
            this.paddingBar.setValue(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(CustomSeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(CustomSeekBar seekBar) {

    }
}
