/*
 * Adds one page to the layer data view: a ResourceDataViewFragment titled with the hot-recommend
 * string, which receives a DataViewBean pointing at the sticker resource path. getDataSource
 * returns "sticker", and addDataViews hands that same value to the page.
 */
package com.fenlazo.module.drawing.fragment.layer.sticker;

import android.os.Bundle;

import cn.quavatro.core.bean.view.DataViewBean;

import com.fenlazo.R;
import com.fenlazo.module.drawing.adapter.PageFragmentAdapter;
import com.fenlazo.module.drawing.fragment.data.ResourceDataViewFragment;
import com.fenlazo.module.drawing.fragment.layer.LayerDataViewFragment;

import app.core.AppContext;
import app.layer2.Layer;

import java.util.List;

public class StickerLayerEditFragment extends LayerDataViewFragment<Layer> {
    @Override
    public void addDataViews(List<PageFragmentAdapter.PageItem> dataViews) {
        DataViewBean data = new DataViewBean("", AppContext.getString(R.string.string_hot_recommend),
                "app/resources/sticker?v=-1001&cache=0",
                new int[]{71, 72},
                false, true,
                false, 4, false,
                "", "", -1);
        // The page gets the data source and the DataViewBean through these two serializable
        // argument keys.
        Bundle args = new Bundle();
        args.putSerializable("source", getDataSource());
        args.putSerializable("data", data);
        dataViews.add(new PageFragmentAdapter.PageItem(AppContext.getString(R.string.string_hot_recommend),
                ResourceDataViewFragment.class, args));
    }

    @Override
    public String getDataSource() {
        return "sticker";
    }
}
