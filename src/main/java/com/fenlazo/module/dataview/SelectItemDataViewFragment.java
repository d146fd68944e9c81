/*
 * Fragment counterpart of SelectItemDataViewActivity with the same wiring, except that this class
 * is concrete. createPresenter builds a PosterListController with a loader from createRequester, a
 * DirectLoader by default. It then registers this fragment as the listener, and the fragment's
 * callbacks are empty here.
 */
package com.fenlazo.module.dataview;

import cn.quavatro.core.bean.view.DataViewBean;
import cn.quavatro.core.widget.status.layout.StatusRefreshLayout;
import cn.quavatro.dataview.DataViewFragment;

import app.list.PosterListController;
import app.loader.model.DirectLoader;
import data.loader.DataLoader;
import data.loader.DataLoaderListener;

import java.util.List;

public class SelectItemDataViewFragment extends DataViewFragment<PosterListController> implements DataLoaderListener {

    public DataLoader createRequester() {
        // Override to supply another DataLoader; each createPresenter call asks for a new one.
        return new DirectLoader();
    }

    @Override
    public PosterListController createPresenter(DataViewBean dataView, StatusRefreshLayout layout) {
        PosterListController controller = new PosterListController(dataView, layout, createRequester());
        // Registers this fragment for the controller's loader callbacks, which do nothing unless a
        // subclass overrides them.
        controller.setListener(this);
        return controller;
    }

    @Override
    public void onError(String code, boolean refresh, int status, String description) {

    }

    @Override
    public void onExtend(String identity, Object value) {

    }

    @Override
    public void onData(String code, boolean refresh, boolean finish, List data, List source) {

    }

    @Override
    public void onEmpty(String code, boolean refresh) {

    }

}
