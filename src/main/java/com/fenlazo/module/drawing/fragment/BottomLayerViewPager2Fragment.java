/*
 * Layer page with a TabLayout above a ViewPager. At inflation, a subclass supplies the adapter,
 * the tabs are linked to the pager, and the page at the index argument is selected in a later
 * main-thread task. bindViews routes the close and left buttons to onClick. onDestroy lets an
 * adapter that implements AdapterReleasable free its pages before the pager is detached.
 */
package com.fenlazo.module.drawing.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.fenlazo.R;
import com.fenlazo.module.drawing.adapter.PageFragmentAdapter;
import com.google.android.material.tabs.TabLayout;

import app.cache.TaskExecutor;
import app.layer2.Layer;

public abstract class BottomLayerViewPager2Fragment<T extends Layer> extends BottomLayerFragment<T> {
    public interface AdapterReleasable{
        void release();
    }
    public TabLayout tabLayout;
    public ViewPager viewPager;
    public ImageView leftButton;

    /**
     * Runs as a posted task after inflation. A missing pager is skipped, and any exception from
     * setting the page is ignored.
     */
    private void selectInitialPage(){
        try {
            if (viewPager != null) {
                viewPager.setCurrentItem(getInitialIndex(), false);
            }
        }catch (Exception ignored){}
    }

    @Override
    public View inflateContent(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        View view = super.inflateContent(inflater, container);
        // The adapter is built before the views are looked up, so createAdapter must not rely on
        // tabLayout or viewPager.
        PageFragmentAdapter adapter = createAdapter();

        tabLayout = view.findViewById(R.id.tab);
        viewPager = view.findViewById(R.id.viewPager);
        viewPager.setAdapter(adapter);
        // With state saving off, the pager does not restore its own page when recreated, so the
        // starting page always comes from getInitialIndex.
        viewPager.setSaveEnabled(false);
        tabLayout.setupWithViewPager(viewPager);

        // Selection is deferred until after the adapter and the tabs are attached.
        TaskExecutor.getInstance().getMainHandler().post(() -> selectInitialPage());
        return view;
    }

    /**
     * The index defaults to 0 when the key is missing or there are no arguments.
     */
    public int getInitialIndex(){
        Bundle arguments = getArguments();
        return arguments != null ? arguments.getInt("index", 0) : 0;
    }

    public abstract PageFragmentAdapter createAdapter();

    @Override
    public void bindViews(View content) {
        leftButton = content.findViewById(R.id.left);
        View closeButton = content.findViewById(R.id.close);
        closeButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        if (viewPager != null) {
            // Only adapters that implement this class's own AdapterReleasable are released. The
            // interface of the same name in BottomLayerViewPagerFragment is a separate type and is
            // not recognised here.
            if(viewPager.getAdapter() instanceof BottomLayerViewPager2Fragment.AdapterReleasable) {
                ((BottomLayerViewPager2Fragment.AdapterReleasable)viewPager.getAdapter()).release();
            }
            viewPager.setAdapter(null);
        }
        // The pager and tabs are dropped before the base class clears the layer, view and cache.
        viewPager = null;
        tabLayout = null;
        super.onDestroy();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.drawing_bottom_fragment_view_pager2;
    }
}
