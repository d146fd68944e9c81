/*
 * Fills the home tab's two-column cell grid from the "app_home" JSON that ObbLoader fetches. When
 * restore fails, the fetch starts and HomeLoadCallback hands the result to bindData, which
 * flattens banner, menu entries and poster buckets into one adapter list. Saved state is just the
 * adapter's own state, and on a fetch error a resource error message is shown.
 */
package com.fenlazo.ui.main.fragment;

import android.os.Bundle;

import androidx.annotation.Nullable;

import app.file.DeviceUtils;
import app.net.observer.WeakRefObserver;
import app.obb.ObbLoader;
import app.util.AlertHelper;

import cn.quavatro.core.bean.banner.BannerBean;
import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.core.widget.adapter.recycler.GodSimpleCellRecyclerAdapter;
import cn.quavatro.core.widget.adapter.recycler.manager.CellGridLayoutManager;

import com.fenlazo.R;
import com.fenlazo.module.bean.PosterBucketBean;
import com.fenlazo.module.bean.menu.ImageMenuBean;
import com.fenlazo.module.cell.poster.PosterBucketItemCell;
import com.fenlazo.ui.common.StatusRecyclerFragment;
import com.google.gson.annotations.SerializedName;



import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class HomeFragment extends StatusRecyclerFragment {

    /**
     * Created in the constructor so it exists before setupRecycler and the state methods use it.
     */
    public final GodSimpleCellRecyclerAdapter adapter;

    public HomeFragment() {
        adapter = new GodSimpleCellRecyclerAdapter();
    }

    @Override
    public void onRestoreFailed() {
        ObbLoader.fetchJson("app_home", HomeData.class)
                .subscribe(new HomeLoadCallback(this));
    }

    /**
     * Each field is filled from the JSON key named in its annotation and stays null when that key
     * is missing.
     */
    public static class HomeData implements Serializable {
        @Nullable
        @SerializedName("banner")
        public BannerBean banner;
        @Nullable
        @SerializedName("menu")
        public ArrayList<ImageMenuBean> menu;
        @Nullable
        @SerializedName("bucket")
        public ArrayList<PosterBucketBean> bucket;
    }


    @Override
    public void setupRecycler(CustomRecyclerView customRecyclerView) {
        // 12dp becomes 6dp of top padding and 12dp at the bottom; turning off clipToPadding lets
        // items scroll through that padding.
        int padding = DeviceUtils.dpToPx(12f);
        customRecyclerView.setClipToPadding(false);
        customRecyclerView.setPadding(0, padding / 2, 0, padding);
        customRecyclerView.setLayoutManager(new CellGridLayoutManager(customRecyclerView.getContext(), 2, adapter));
        {
            // Cell types are registered before the adapter is attached to the view.
            adapter.addCell(new PosterBucketItemCell());
            adapter.addCellByType(34);
            adapter.addCellByType(20);
        }
        customRecyclerView.setAdapter(adapter);
    }

    @Override
    public boolean collectState(Bundle outState, HashMap<String, Serializable> state) {
        return adapter.onSaveState(state);
    }

    @Override
    public boolean applyState(Bundle savedInstanceState, HashMap<String, Serializable> state) {
        // Any exception is logged and reported as false, not thrown.
        try {
            adapter.onRestoreState(state);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static class HomeLoadCallback extends WeakRefObserver<HomeFragment, HomeData> {

        public HomeLoadCallback(HomeFragment fragment) {
            super(fragment);
        }

        @Override
        public void onRefNext(@io.reactivex.annotations.NonNull HomeFragment fragment, HomeData response) {
            HomeFragment.applyData(fragment, response);
        }

        @Override
        public void onRefError(@io.reactivex.annotations.NonNull HomeFragment fragment, Throwable error) {
            AlertHelper.showErrorRes(fragment.getActivity(), R.string.string_msg_error_resource_picker, 0);
        }
    }

    public static void applyData(HomeFragment fragment, HomeData data) {
        fragment.bindData(data);
    }

    /**
     * Null data leaves the current list untouched; otherwise the list is rebuilt in order: the
     * banner (only if isValid), then menus numbered by position, so three menus get 0, 1 and 2,
     * then all buckets, followed by one full refresh.
     */
    private void bindData(HomeData data) {
        if (data == null) {
            return;
        }
        adapter.getItems().clear();
        if (data.banner != null && data.banner.isValid()) {
            adapter.getItems().add(data.banner);
        }
        for (int i = 0, size = data.menu != null ? data.menu.size() : 0; i < size; i++) {
            ImageMenuBean menu = data.menu.get(i);
            menu.setIndex(i);
            adapter.getItems().add(menu);
        }
        if (data.bucket != null && data.bucket.size() > 0) {
            adapter.getItems().addAll(data.bucket);
        }
        adapter.notifyDataSetChanged();
    }
}
