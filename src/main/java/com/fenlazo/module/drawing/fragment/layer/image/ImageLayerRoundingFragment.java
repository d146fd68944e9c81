/*
 * Lets the user set one corner radius for a bitmap layer with a pixel slider. bindViews caps the
 * range at half of the layer's shorter side and starts from the first stored corner radius. Every
 * progress change applies the same radius to all four corners.
 */
package com.fenlazo.module.drawing.fragment.layer.image;

import android.view.View;

import com.fenlazo.R;
import com.fenlazo.module.drawing.fragment.BottomLayerFragment;
import com.fenlazo.module.widget.CustomSeekBar;

import app.layer2.BitmapLayer;
import app.ui.list.picker.SeekBarHolder;
import app.ui.list.picker.TitleHolder;

public class ImageLayerRoundingFragment extends BottomLayerFragment<BitmapLayer> implements CustomSeekBar.OnSeekBarChangeListener {
    private SeekBarHolder roundingBar;
    @Override
    public void bindViews(View view) {
        new TitleHolder(view,this).setTitleRes(R.string.string_layer_image_rounding);
        this.roundingBar = new SeekBarHolder(view).setNameRes(R.string.string_layer_rounding);
        this.roundingBar.seekBar.setOnSeekBarChangeListener(this);
        BitmapLayer h = getValue();
        if (h==null){
            return;
        }
        // Example: a 300 by 200 layer gives 200 here and a maximum of 100 px after halving.
        int max = (int) Math.min(h.getContent().getW(),h.getContent().getH());
        max = (int) (max/2.0f);
        // Only the first corner is read, which matches onProgressChanged writing the same value to
        // all four.
        float value = h.getContent().getRounding()[0];
        this.roundingBar
                .setMax(max)
                .setUnit("px")
                .setValue(Math.round(value));
    }

    @Override
    public int getLayoutRes() {
        return R.layout.drawing_bottom_fragment_layer_seekbar;
    }

    @Override
    public void onProgressChanged(CustomSeekBar seekBar, int progress, boolean fromUser) {
        BitmapLayer h = getValue();
        if (h!=null && this.roundingBar!=null){
            // The single slider value becomes the radius of all four corners.
            h.setRounding2(progress,progress,progress,progress);
            this.roundingBar.setValue(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(CustomSeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(CustomSeekBar seekBar) {

    }
}
