package com.fenlazo.ui.picker.fragment;

import cn.quavatro.core.app.base.BaseFragment;

import app.data.ValueCallback2;
import app.kit.ui.picker.resource.bean.PickedResource;

public abstract class PickerFragment extends BaseFragment {
    /**
     * Receives the chosen image. Subclasses check it for null, and onDestroy clears it so a
     * destroyed fragment delivers nothing.
     */
    public ValueCallback2<PickedResource> callback;

    public void setCallback(ValueCallback2<PickedResource> callback) {
        this.callback = callback;
    }

    /**
     * Loads the page's first data; called on a fresh start, when no saved state was restored.
     */
    public void loadInitialData() {
    }

    @Override
    public void onRestoreFailed() {
        loadInitialData();
    }

    @Override
    public void onDestroy() {
        callback = null;
        super.onDestroy();
    }
}
