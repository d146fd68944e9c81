/*
 * Slider screen for a QR code layer's effect strength, from 0 to 100 percent. bindViews reads the
 * current value from the QrCodeElement content and registers this class as listener. Each progress
 * change writes the value back through setEffectsVal. QRCodeLayerStyleFragment opens it when the
 * "spot" style is tapped again.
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

public class QRCodeLayerEffectsValFragment extends BottomLayerFragment<QrCodeController> implements CustomSeekBar.OnSeekBarChangeListener {
    private SeekBarHolder effectsBar;
    @Override
    public void bindViews(View view) {
        new TitleHolder(view,this).setTitleRes(R.string.string_layer_style_intensity);
        this.effectsBar = new SeekBarHolder(view).setNameRes(R.string.string_layer_intensity);
        this.effectsBar.seekBar.setOnSeekBarChangeListener(this);
        QrCodeController h = getValue();
        if (h==null){
            return;
        }
        // Without a layer, the slider keeps its default range and value.
        this.effectsBar
                .setMax(100)
                .setUnit("%")
                .setValue(((QrCodeElement)h.getContent()).getEffects_val());
    }

    @Override
    public int getLayoutRes() {
        return R.layout.drawing_bottom_fragment_layer_seekbar;
    }

    @Override
    public void onProgressChanged(CustomSeekBar seekBar, int progress, boolean fromUser) {
        QrCodeController h = getValue();
        if (h!=null && this.effectsBar!=null){
            // The layer is updated before the shown value, and neither happens once the holder or
            // layer is missing.
            h.setEffectsVal(progress);
            this.effectsBar.setValue(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(CustomSeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(CustomSeekBar seekBar) {

    }
}
