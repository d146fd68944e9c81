/*
 * Bottom drawer page that works on one Layer, held through a weak reference so the page does not
 * keep the layer alive. getOrCreate passes that layer on to child pages of the same kind, and
 * getLayerHost returns the layer's parent when the parent is a LayerCollection.
 */
package com.fenlazo.module.drawing.fragment;

import app.layer2.Layer;
import app.layer2.LayerCollection;
import app.view.contract.ValueHolder;

import java.lang.ref.WeakReference;

public abstract class BottomLayerFragment<T extends Layer> extends BottomFragment implements ValueHolder<T> {

    private WeakReference<T> presenterRef;

    @Override
    public T getValue() {
        return presenterRef == null ? null : presenterRef.get();
    }
    @Override
    public void setValue(T value) {
        // The old reference is cleared and replaced. Passing null leaves no reference, so getValue
        // then returns null.
        if (presenterRef != null) {
            presenterRef.clear();
        }
        this.presenterRef = null;
        if (value != null
        ) {
            this.presenterRef = new WeakReference<>(value);
        }
    }

    @Override
    public <T extends BottomFragment> T getOrCreate(Class<? extends BottomFragment> fragmentClass) {
        BottomFragment details = super.getOrCreate(fragmentClass);
        Layer presenter = getValue();
        // Child pages that are not BottomLayerFragment are returned unchanged. A cached child is
        // rebound to the current layer on every lookup.
        if (details != null && presenter != null && details instanceof BottomLayerFragment){
            ((BottomLayerFragment)details).setValue(presenter);
        }
        return (T)details;
    }

    public LayerCollection getLayerHost(){
        T presenter = getValue();
        // Needs a live layer, because presenter is used without a null check. Returns null when
        // the layer has no parent or its parent is not a LayerCollection.
        return presenter.getParent() == null
                || !(presenter.getParent() instanceof  LayerCollection)
                ? null
                : (LayerCollection) presenter.getParent();
    }

    @Override
    public void onDestroy() {
        if (presenterRef != null) {
            presenterRef.clear();
        }
        // The weak reference is dropped before the base class clears the view and the cache.
        this.presenterRef = null;
            super.onDestroy();
    }
}
