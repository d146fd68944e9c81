/*
 * A tabbed background editor that puts an album tab in front of the inherited pages. It opens on
 * index 1 when the "type" argument is "gallery", and on 0 otherwise. It returns the drawing's
 * background layer as its value, and on destroy sets the host's "menu" parameter to "background".
 */
package com.fenlazo.module.drawing.fragment.layer.background;

import androidx.fragment.app.FragmentActivity;

import cn.quavatro.drawing.DrawingView;

import com.fenlazo.R;
import com.fenlazo.module.drawing.adapter.PageFragmentAdapter;
import com.fenlazo.module.drawing.fragment.layer.LayerDataViewFragment;

import app.core.AppContext;
import app.layer2.BitmapLayer;
import app.layer2.PlainBitmapLayer;
import app.drawing.panel.DrawingPanelCallback;

import java.util.List;

public class BackgroundLayerImageEditFragment extends LayerDataViewFragment<BitmapLayer> {
    /**
     * Returns null unless the host is a DrawingPanelCallback with a drawing view.
     */
    private PlainBitmapLayer getDrawingLayer() {
        FragmentActivity activity = this.getActivity();
        DrawingView drawingView = null;
        if (activity != null && activity instanceof DrawingPanelCallback) {
            drawingView = ((DrawingPanelCallback) activity).getDrawingView();
        }
        PlainBitmapLayer bitmapLayer = drawingView != null ?
                drawingView.getLayerController().getBackground() : null;
        return bitmapLayer;
    }

    @Override
    public String getDataKey() {
        return "app_backgroundcate";
    }

    @Override
    public int getInitialIndex() {
        // Missing arguments or a missing "type" count as "album", so index 0 is used; "gallery"
        // gives 1.
        return "gallery".equals(getArguments() != null ? getArguments().getString("type", "album") : "album") ? 1 : 0;
    }

    @Override
    public void addDataViews(List<PageFragmentAdapter.PageItem> container) {
        // Added before the inherited pages, so the album tab is at index 0.
        container.add(new PageFragmentAdapter.PageItem(AppContext.getString(R.string.string_album), BackgroundLayerAlbumPagerFragment.class, null));
        super.addDataViews(container);
    }

    @Override
    public BitmapLayer getValue() {
        return getDrawingLayer();
    }

    @Override
    public void onDestroy() {
        FragmentActivity activity = this.getActivity();
        if (activity != null && activity instanceof DrawingPanelCallback) {
            ((DrawingPanelCallback) activity).addParam("menu", "background");
        }
        super.onDestroy();
    }
}
