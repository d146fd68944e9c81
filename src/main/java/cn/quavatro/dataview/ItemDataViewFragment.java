package cn.quavatro.dataview;

import cn.quavatro.core.bean.view.DataViewBean;
import cn.quavatro.core.widget.status.layout.StatusRefreshLayout;

import app.loader.model.DirectLoader;
import app.view.recycler.RecyclerDataView;
import data.loader.DataLoader;

/**
 * Fragment whose presenter is a RecyclerDataView fed by createItemProvider.
 */
public class ItemDataViewFragment extends DataViewFragment<RecyclerDataView> {

    /**
     * Override to supply another loader; each createPresenter call makes a new one.
     */
    public DataLoader createItemProvider() {
        return new DirectLoader();
    }

    @Override
    public RecyclerDataView createPresenter(DataViewBean bean, StatusRefreshLayout statusRefreshLayout) {
        return new RecyclerDataView(bean,statusRefreshLayout,createItemProvider());
    }
}
