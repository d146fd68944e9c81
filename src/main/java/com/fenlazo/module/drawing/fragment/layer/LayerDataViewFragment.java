/*
 * Builds the pager for a layer's bottom panel: the base layer page adapter plus one extra tab per
 * entry decoded from a JSON string. createAdapter appends those tabs to the adapter's page list
 * before returning it. Subclasses supply the JSON through getDataKey and the source tag through
 * getDataSource, which default to null and an empty string, so by default no extra tabs appear.
 */
package com.fenlazo.module.drawing.fragment.layer;

import android.os.Bundle;

import cn.quavatro.core.bean.view.DataViewBean;

import com.fenlazo.module.drawing.adapter.LayerPageFragmentAdapter;
import com.fenlazo.module.drawing.adapter.PageFragmentAdapter;
import com.fenlazo.module.drawing.fragment.BottomLayerViewPager2Fragment;
import com.fenlazo.module.drawing.fragment.data.ResourceDataViewFragment;
import com.google.gson.reflect.TypeToken;

import app.obb.ObbLoader;
import app.layer2.Layer;

import java.util.List;

public class LayerDataViewFragment<T extends Layer> extends BottomLayerViewPager2Fragment<T> {

    @Override
    public PageFragmentAdapter createAdapter() {
        PageFragmentAdapter adapter = new LayerPageFragmentAdapter(getChildFragmentManager(), getValue());
        addDataViews(adapter.getPageItems());
        return adapter;
    }

    /**
     * 指定的数据源key解析数据加载切换的tab
     */
    public void addDataViews(List<PageFragmentAdapter.PageItem> items) {
        // The so-called key is the JSON text itself; a null or empty value adds no tabs.
        String json = getDataKey();
        if (json == null || json.isEmpty()) {
            return;
        }
        List<DataViewBean> dataViews = null;
        try {
            dataViews = (List<DataViewBean>) ObbLoader.parseJson(json, new TypeToken<List<DataViewBean>>() {
            }.getType());
        } catch (Exception ignore) {
        }
        if (dataViews != null) {
            for (DataViewBean dataView : dataViews) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("source", getDataSource());
                bundle.putSerializable("data", dataView);
                // Each tab opens a ResourceDataViewFragment with the entry and the source in its
                // arguments, titled by the entry's name.
                items.add(new PageFragmentAdapter.PageItem(dataView.getName(), ResourceDataViewFragment.class, bundle));
            }
        }
    }

    public String getDataKey() {
        return null;
    }

    public String getDataSource() {
        return "";
    }
}
