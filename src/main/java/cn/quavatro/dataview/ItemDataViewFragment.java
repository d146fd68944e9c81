/*
 * A concrete DataViewFragment that builds a RecyclerDataView each time its view is initialized,
 * with a new loader from createItemProvider. A single PosterMenuHandler lives as long as the
 * fragment and receives this fragment with each RecyclerView tap, each long press and each
 * activity result.
 */
package cn.quavatro.dataview;

import android.content.Intent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.core.bean.view.DataViewBean;
import cn.quavatro.core.widget.status.layout.StatusRefreshLayout;

import app.cache3.PosterMenuHandler;
import app.loader.model.DirectLoader;
import app.view.recycler.RecyclerDataView;
import data.loader.DataLoader;

/**
 * Fragment whose presenter is a RecyclerDataView fed by createItemProvider. Item clicks, long clicks and results
 * go to PosterMenuHandler, as on CommonDataViewActivity.
 */
public class ItemDataViewFragment extends DataViewFragment<RecyclerDataView> {

    /**
     * One instance per fragment, shared by the click, long-click and activity-result paths.
     */
    private final PosterMenuHandler dragHelper = new PosterMenuHandler();

    /**
     * Returns a new DirectLoader each call; override it to feed the presenter from a different
     * loader.
     */
    public DataLoader createItemProvider() {
        return new DirectLoader();
    }

    @Override
    public RecyclerDataView createPresenter(DataViewBean bean, StatusRefreshLayout statusRefreshLayout) {
        return new RecyclerDataView(bean,statusRefreshLayout,createItemProvider());
    }

    @Override
    public boolean onItemLongClick2(RecyclerView parent, View view, RecyclerView.ViewHolder holder, int position, float x, float y) {
        // The handler's return value decides whether the long press counts as consumed.
        return dragHelper.onItemLongClick(this, parent, view, holder, position, x, y);
    }

    @Override
    public void onItemClick2(RecyclerView parent, View view, RecyclerView.ViewHolder holder, int position, float x, float y) {
        dragHelper.onItemClick(this, parent, view, holder, position, x, y);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The handler gets the first chance at each result; the superclass sees it only when
        // handleActivityResult returns false.
        if (!dragHelper.handleActivityResult(this, requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
