/*
 * Picker for a bitmap layer's shade that adds a clear button on the left of the layout it
 * inherits. A tap on the left button sets the shade to null, other clicks go to the parent's
 * handling, and getDataKey names the data set the parent works with.
 */
package com.fenlazo.module.drawing.fragment.layer.image;

import android.view.View;

import com.fenlazo.R;
import com.fenlazo.module.drawing.fragment.layer.LayerDataViewFragment;

import app.cache.CacheStore;
import app.device.util.ClickFilter;
import app.layer2.BitmapLayer;

public class ImageLayerShadeFragment extends LayerDataViewFragment<BitmapLayer> {
    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        if (this.leftButton!=null){
            this.leftButton.setImageResource(R.mipmap.ic_clear);
            this.leftButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // The fast-click check runs before the id test, so it also throttles clicks passed on to
        // the parent.
        if (CacheStore.getByClass(ClickFilter.class).isFastClick()){
            return;
        }
        if (v.getId() == R.id.left){
            BitmapLayer layer = getValue();
            // Passing null to setShadeIfChanged removes the layer's shade.
            if (layer!=null){
                ((BitmapLayer)layer).setShadeIfChanged(null);
            }
        }else{
            super.onClick(v);
        }
    }

    @Override
    public String getDataKey() {
        return "app_maskingcate";
    }
}
