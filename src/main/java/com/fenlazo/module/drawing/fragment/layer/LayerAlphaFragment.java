/*
 * Shows a 0–100 percent slider for the selected layer's opacity and writes each slider change back
 * to the layer as a 0–1 alpha. bindViews wires the title, the slider and this listener, then seeds
 * the slider from the layer's current alpha; onProgressChanged converts the progress and echoes it
 * to the slider label.
 */
package com.fenlazo.module.drawing.fragment.layer;

import android.view.View;

import com.fenlazo.R;
import com.fenlazo.module.drawing.fragment.BottomLayerFragment;
import com.fenlazo.module.widget.CustomSeekBar;

import app.layer2.Layer;
import app.ui.list.picker.SeekBarHolder;
import app.ui.list.picker.TitleHolder;

public class LayerAlphaFragment extends BottomLayerFragment implements CustomSeekBar.OnSeekBarChangeListener {
    /**
     * Created in bindViews and null before then, which onProgressChanged checks for.
     */
    private SeekBarHolder sliderMenu;

    @Override
    public int getLayoutRes() {
        return R.layout.drawing_bottom_fragment_layer_seekbar;
    }

    @Override
    public void bindViews(View rootView) {
        new TitleHolder(rootView, this)
                .setTitleRes(R.string.string_layer_alpha);
        sliderMenu = new SeekBarHolder(rootView)
                .setNameRes(R.string.string_layer_alpha);
        sliderMenu.seekBar.setOnSeekBarChangeListener(this);

        Layer layer = getValue();
        // The listener is already attached at this point, so only the initial max, unit and value
        // are skipped when no layer is bound.
        if (layer == null) {
            return;
        }
        // An alpha of 0.456 becomes round(45.6) = 46 on the 0–100 scale.
        sliderMenu.setMax(100)
                .setUnit("%")
                .setValue(Math.round(layer.getContent().getAlpha() * 100));
    }

    @Override
    public void onProgressChanged(CustomSeekBar seekBar, int progress, boolean fromUser) {
        Layer layer = getValue();
        if (layer == null || sliderMenu == null) {
            return;
        }
        // Progress 46 becomes alpha 0.46; fromUser is not checked, so any reported progress change
        // is applied.
        layer.setAlpha2(progress / 100f);
        sliderMenu.setValue(progress);
    }

    @Override
    public void onStartTrackingTouch(CustomSeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(CustomSeekBar seekBar) {
    }
}
