/*
 * Pauses the application's shared resource cache while a list scrolls and resumes it when
 * scrolling stops, so image loading waits for the list to settle. One shared instance serves both
 * RecyclerView and AbsListView lists.
 */
package cn.quavatro.core.module.image;

import android.widget.AbsListView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.core.BaseApplication;

public class ImageLoaderOnScrollListener extends RecyclerView.OnScrollListener implements  AbsListView.OnScrollListener {

    /**
     * Holds no state, so this one instance can be attached to any number of lists at once.
     */
    public static final ImageLoaderOnScrollListener INSTANCE = new ImageLoaderOnScrollListener();

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        // Any state other than idle, whether dragging or settling, pauses loading.
        switch (newState){
            case RecyclerView.SCROLL_STATE_IDLE:
                // 滚动停止,图片开始Load
                BaseApplication.getInstance().getResourceCache().resume();
                break;
            default:
                // 拖动
                // 滚动中
                BaseApplication.getInstance().getResourceCache().pause();
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only a fling pauses here. Touch scrolling matches no case and leaves the cache as it is.
        switch (scrollState){
            case SCROLL_STATE_FLING:
                // 滚动中
                BaseApplication.getInstance().getResourceCache().pause();
                break;
            case SCROLL_STATE_IDLE:
                // 滚动停止,图片开始Load
                BaseApplication.getInstance().getResourceCache().resume();
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
