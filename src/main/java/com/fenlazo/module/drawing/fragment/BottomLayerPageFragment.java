/*
 * Builds the pager adapter for a layer page as a PageFragmentAdapter on the child fragment
 * manager. Subclasses fill its page list in setupPages.
 */
package com.fenlazo.module.drawing.fragment;

import com.fenlazo.module.drawing.adapter.PageFragmentAdapter;

import app.layer2.Layer;

import java.util.List;

public abstract class BottomLayerPageFragment<T extends Layer> extends BottomLayerViewPager2Fragment<T> {
    @Override
    public PageFragmentAdapter createAdapter() {
        PageFragmentAdapter adapter = new PageFragmentAdapter(getChildFragmentManager());
        // Pages are added before the adapter is returned, so the pager and the tabs see all of
        // them when they are first set up.
        setupPages(adapter.getPageItems());
        return adapter;
    }

    public abstract void setupPages(List<PageFragmentAdapter.PageItem> items);
}
