/*
 * Fixes the presenter type to RecyclerDataView, built from the bean, the status refresh layout and
 * the loader returned by createItemProvider. That loader defaults to a new DirectLoader, and
 * subclasses can override the method to supply another.
 */
package cn.quavatro.dataview;

import cn.quavatro.core.bean.view.DataViewBean;
import cn.quavatro.core.widget.status.layout.StatusRefreshLayout;

import app.loader.model.DirectLoader;
import app.view.recycler.RecyclerDataView;
import data.loader.DataLoader;

public abstract class ItemDataViewActivity extends DataViewActivity<RecyclerDataView>{

    /**
     * Called once per createPresenter, so each presenter gets its own loader instance.
     */
    public DataLoader createItemProvider() {
        return new DirectLoader();
    }

    @Override
    public RecyclerDataView createPresenter(DataViewBean bean, StatusRefreshLayout srl) {
        return new RecyclerDataView(bean,srl,createItemProvider());
    }
}
