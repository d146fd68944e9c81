/*
 * Pager adapter that hands one layer to each page fragment implementing ValueHolder as the
 * fragment is created.
 */
package com.fenlazo.module.drawing.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.layer2.Layer;
import app.view.contract.ValueHolder;

import java.lang.ref.WeakReference;

public class LayerPageFragmentAdapter extends PageFragmentAdapter {
    /**
     * Held weakly so the adapter never keeps the layer alive; get() may return null once the layer
     * is collected, and that null is passed on.
     */
    private WeakReference<Layer> layerCallbackRef;

    public LayerPageFragmentAdapter(FragmentManager fm, Layer callback) {
        super(fm);
        this.setLayerCallback(callback);
    }

    public void setLayerCallback(Layer callback) {
        this.layerCallbackRef = callback != null ? new WeakReference<>(callback) : null;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        Fragment fragment = super.getItem(position);
        if (fragment instanceof ValueHolder && this.layerCallbackRef != null) {
            ((ValueHolder) fragment).setValue(this.layerCallbackRef.get());
        }
        return fragment;
    }
}
