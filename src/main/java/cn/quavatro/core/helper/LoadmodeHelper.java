/*
 * Fires a load-more callback when a list nears its end, either as a scroll listener on an
 * AbsListView or RecyclerView or through manual checkLoadMore calls. attachTo registers it on a
 * view, and detachFrom unregisters it and drops the callback. All three triggers share the enabled
 * and loading flags: once onLoadMore fires, loading stays true and blocks further calls until
 * resetLoading is called.
 */
package cn.quavatro.core.helper;

import android.view.View;
import android.widget.AbsListView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class LoadmodeHelper extends RecyclerView.OnScrollListener implements AbsListView.OnScrollListener{
    public interface OnLoadMoreListener{
        void onLoadMore();
    }

    private OnLoadMoreListener listener;
    private boolean enabled = true;
    private boolean loading = false;
    /**
     * Counted in items for onScroll and checkLoadMore, but in the RecyclerView's vertical scroll
     * units for onScrolled.
     */
    private int threshold;
    /**
     * Starts at -1 so the first checkLoadMore call with any real position passes the repeat check.
     */
    private int lastPosition = -1;
    /**
     * Starts at 0, so the time gaps in checkLoadMore and onScrolled never block the first trigger.
     */
    private long lastLoadTime;

    public LoadmodeHelper(int threshold, OnLoadMoreListener listener) {
        this.threshold = threshold;
        this.listener = listener;
        this.loading = false;
    }

    public LoadmodeHelper attachTo(View view){
        if(view == null){
            return this;
        }
        if(view instanceof AbsListView){
            AbsListView lv = (AbsListView)view;
            lv.setOnScrollListener(this);
        }else if(view instanceof RecyclerView){
            RecyclerView rv = (RecyclerView)view;
            rv.removeOnScrollListener(null);
            rv.addOnScrollListener(this);
        }
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public LoadmodeHelper resetLoading(){
        this.loading = false;
        return this;
    }

    public void checkLoadMore(int position,int charge){
        // Besides the shared flags, this path waits 1000 ms after the last load and ignores a
        // repeat of the last triggered position.
        if(listener == null || !enabled || loading || System.currentTimeMillis()<lastLoadTime+1000 || lastPosition == position){
            return;
        }
        // E.g. threshold 3, position 17, charge 20: 20 > 17 and 20 - 17 = 3 <= 3, so it loads;
        // charge 21 or position 20 would not.
        if(charge>position && charge - position <= threshold){
            lastPosition = position;
            lastLoadTime = System.currentTimeMillis();
            loading = true;
            listener.onLoadMore();
        }
    }
    public void detachFrom(View view){
        // The listener is cleared first, so every later trigger returns early even when the view
        // is null.
        this.listener = null;
        if(view == null){
            return;
        }
        if(view instanceof AbsListView){
            AbsListView lv = (AbsListView)view;
            lv.setOnScrollListener(null);
        }else if(view instanceof RecyclerView){
            RecyclerView rv = (RecyclerView)view;
            rv.removeOnScrollListener(this);
        }
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public LoadmodeHelper setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    //---------------------------------------- 滚动监听 -------------------------------------------------------

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // no to do.
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if(listener == null || !enabled || loading){
            return;
        }
        // Lists no longer than the threshold never trigger here.
        if(totalItemCount<=threshold){
            return;
        }
        // Items left below the visible window; e.g. total 50, first 40, visible 8 leaves 2, which
        // with threshold 3 loads. This path has no time gap.
        if(totalItemCount - visibleItemCount - firstVisibleItem<= threshold){
            loading = true;
            listener.onLoadMore();
        }
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        // This path uses a shorter 200 ms gap after the last load.
        if(listener == null || !enabled || loading || System.currentTimeMillis()<lastLoadTime + 200){
            return;
        }
        // Loads once the viewport bottom is within threshold of the content end, e.g. extent 1000
        // + offset 1950 + threshold 50 = 3000 >= range 3000.
        if(recyclerView.computeVerticalScrollExtent()+
                recyclerView.computeVerticalScrollOffset()+threshold >=recyclerView.computeVerticalScrollRange()){
            lastLoadTime = System.currentTimeMillis();
            loading = true;
            listener.onLoadMore();
        }
    }

}
