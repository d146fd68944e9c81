/*
 * Pager panel that opens one layer-list page per layer type, starting on the page whose type was
 * passed in the arguments. The type keys and page titles come from two parallel string arrays in
 * resources. Each page is a LayerEditPagerFragment told through its arguments which type to list.
 */
package com.fenlazo.module.drawing.fragment.common;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import com.fenlazo.R;
import com.fenlazo.module.drawing.fragment.BottomLayerViewPagerFragment;
import com.fenlazo.module.drawing.fragment.common.pager.LayerEditPagerFragment;

import app.file.DeviceUtils;

/**
 * 图层编辑
 */
public class LayerEditFragment extends BottomLayerViewPagerFragment {

    /**
     * An empty or null type falls back to "text", the same default getInitialIndex uses.
     */
    public static Bundle createArguments(String type) {
        if (TextUtils.isEmpty(type)) {
            type = "text";
        }
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        return bundle;
    }

    public static class LayerEditFragmentPagerAdapter extends FragmentPagerAdapter implements BottomLayerViewPagerFragment.AdapterReleasable {

        private final String[] layerNames;
        private final String[] layerTypes;
        private boolean pickerMode = false;

        public LayerEditFragmentPagerAdapter(@NonNull FragmentManager fm, boolean pickerMode) {
            // Only the visible page is resumed; the other attached pages stay merely started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.layerNames = DeviceUtils.getAppResources().getStringArray(R.array.simple_edit_layer_names);
            this.layerTypes = DeviceUtils.getAppResources().getStringArray(R.array.simple_edit_layer_types);
            this.pickerMode = pickerMode;
        }

        @Override
        public int getCount() {
            // The page count follows the types array, so the names array must be at least as long
            // for getPageTitle to succeed.
            return layerTypes.length;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            Bundle arguments = new Bundle();

            arguments.putString("type", layerTypes[position]);

            LayerEditPagerFragment fragment = new LayerEditPagerFragment();
            fragment.setArguments(arguments);
            // pickerMode decides whether locked layers are listed; this fragment always passes
            // false.
            fragment.setShowLocked(pickerMode);

            return fragment;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return layerNames[position];
        }

        @Override
        public void release() {

        }
    }

    private LayerEditFragmentPagerAdapter pagerAdapter;

    @Override
    public PagerAdapter createAdapter() {
        // Built once and reused, so getInitialIndex and the base class share one adapter until
        // onDestroy drops it.
        if (pagerAdapter == null) {
            pagerAdapter = new LayerEditFragmentPagerAdapter(getChildFragmentManager(), false);
        }
        return pagerAdapter;
    }

    @Override
    public void onDestroy() {
        pagerAdapter = null;
        super.onDestroy();
    }

    @Override
    public int getInitialIndex() {
        Bundle bundle = getArguments();
        String key = "text";
        int idx = 0;
        if (bundle != null) {
            key = getArguments().getString("type", "text");
        }
        // Makes sure pagerAdapter is not null before its types array is read below.
        createAdapter();
        // Index 0 is the fallback, so the scan starts at 1. For example, with types text then
        // image, "image" gives 1 and an unlisted type gives 0.
        for (int i = 1; i < this.pagerAdapter.layerTypes.length; i++) {
            if (TextUtils.equals(this.pagerAdapter.layerTypes[i], key)) {
                idx = i;
                break;
            }
        }
        return idx;
    }
}
