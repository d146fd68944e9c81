package com.fenlazo.ui.picker.fragment;

import cn.quavatro.core.app.base.BaseFragment;

import app.data.ValueCallback2;
import lib.shared.ui.editor.image.resource.ImageResource;

public abstract class PickerFragment extends BaseFragment {
    /**
     * Receives the chosen image. Subclasses check it for null, and onDestroy clears it so a
     * destroyed fragment delivers nothing.
     */
    public ValueCallback2<ImageResource> callback;

    public void setCallback(ValueCallback2<ImageResource> callback) {
        this.callback = callback;
    }

    @Override
    public void onDestroy() {
        callback = null;
        super.onDestroy();
    }
}
