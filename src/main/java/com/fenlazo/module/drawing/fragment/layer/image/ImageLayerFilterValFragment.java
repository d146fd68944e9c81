/*
 * Shows a 0 to 100 percent slider that edits the intensity of a bitmap layer's first filter while
 * keeping that filter's key. bindViews seeds the slider from the layer and registers this class as
 * its listener. Each progress change writes the new intensity back through setFilter.
 */
package com.fenlazo.module.drawing.fragment.layer.image;

import android.view.View;

import com.fenlazo.R;
import com.fenlazo.module.drawing.fragment.BottomLayerFragment;
import com.fenlazo.module.widget.CustomSeekBar;

import app.layer2.BitmapLayer;
import app.ui.list.picker.SeekBarHolder;
import app.ui.list.picker.TitleHolder;

public class ImageLayerFilterValFragment extends BottomLayerFragment<BitmapLayer> implements CustomSeekBar.OnSeekBarChangeListener {
    private SeekBarHolder intensityBar;
    @Override
    public void bindViews(View view) {
        new TitleHolder(view,this).setTitleRes(R.string.string_layer_style_intensity);
        this.intensityBar = new SeekBarHolder(view).setNameRes(R.string.string_layer_intensity);
        this.intensityBar.seekBar.setOnSeekBarChangeListener(this);
        BitmapLayer layer = getValue();
        // With no layer or no valid filters, the slider keeps its default range and value.
        if (layer!=null && layer.getContent().isFiltesValid()){
            this.intensityBar
                    .setMax(100)
                    .setUnit("%")
                    .setValue(layer.getContent().getFilters().get(0).intensity);
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.drawing_bottom_fragment_layer_seekbar;
    }

    @Override
    public void onProgressChanged(CustomSeekBar seekBar, int progress, boolean fromUser) {
        // The shown value follows the slider even when the layer cannot be updated below.
        if (this.intensityBar!=null){
            this.intensityBar.setValue(progress);
        }
        BitmapLayer layer = getValue();
        if (layer==null || !layer.getContent().isFiltesValid() || this.intensityBar==null){
            return;
        }
        // Re-applies the existing first filter's key, with the slider's current progress as the
        // new intensity.
        layer.setFilter(layer.getContent().getFilters().get(0).key,seekBar.getProgress());
        this.intensityBar.setValue(seekBar.getProgress());
    }

    @Override
    public void onStartTrackingTouch(CustomSeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(CustomSeekBar seekBar) {

    }
}
