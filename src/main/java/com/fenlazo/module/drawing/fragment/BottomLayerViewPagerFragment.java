/*
 * Layer page with a NavigationTabStrip above a ViewPager. At inflation, a subclass supplies the
 * adapter, its page titles are copied into the strip, and the strip is tied to the pager. The
 * starting tab comes from the index argument and is applied in a posted main-thread task.
 * onDestroy releases adapters that implement AdapterReleasable and then detaches the pager.
 */
package com.fenlazo.module.drawing.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fenlazo.R;
import com.fenlazo.module.widget.NavigationTabStrip;

import app.cache.TaskExecutor;
import app.layer2.Layer;

public abstract class BottomLayerViewPagerFragment<T extends Layer> extends BottomLayerFragment<T> {
    public interface AdapterReleasable{
        void release();
    }
    public NavigationTabStrip tabStrip;
    public ViewPager viewPager;

    private void selectInitialTab(){
        try {
            if (tabStrip != null) {
                tabStrip.setTabIndex(getInitialIndex(), true);
            }
        }catch (Exception ignored){}
    }

    @Override
    public View inflateContent(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        View view = super.inflateContent(inflater, container);

        PagerAdapter adapter = createAdapter();

        // Titles are read once, at inflation, so the strip shows only the pages present at that
        // moment. Each title must be a String, because the CharSequence from getPageTitle is cast
        // directly.
        int itemCount = adapter.getCount();
        String[] titles = new String[itemCount];
        for (int i=0; i < itemCount; i++){
            titles[i] = (String)adapter.getPageTitle(i);
        }
        tabStrip = view.findViewById(R.id.tab);
        tabStrip.setTitles(titles);
        viewPager = view.findViewById(R.id.viewPager);
        viewPager.setAdapter(adapter);
        // Titles are set before the strip is linked, so it has one label for each adapter page.
        tabStrip.setViewPager(viewPager);

        // Posted so that the strip and the pager are attached first. Any exception from selecting
        // the tab is ignored in selectInitialTab.
        TaskExecutor.getInstance().getMainHandler().post(() -> selectInitialTab());

        return view;
    }

    public int getInitialIndex(){
        Bundle arguments = getArguments();
        // The index defaults to 0 when the key is missing or there are no arguments.
        return arguments != null ? arguments.getInt("index", 0) : 0;
    }

    public abstract PagerAdapter createAdapter();

    /**
     * Only the close button is wired, and the base onClick handles it by popping the back stack.
     */
    @Override
    public void bindViews(View content) {
        View closeButton = content.findViewById(R.id.close);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        if (viewPager != null) {
            // Only adapters that implement this class's own AdapterReleasable are released. The
            // interface of the same name in BottomLayerViewPager2Fragment is a separate type.
            if(viewPager.getAdapter() instanceof BottomLayerViewPagerFragment.AdapterReleasable) {
                ((BottomLayerViewPagerFragment.AdapterReleasable)viewPager.getAdapter()).release();
            }
            viewPager.setAdapter(null);
        }
        viewPager = null;
        tabStrip = null;
        super.onDestroy();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.drawing_bottom_fragment_view_pager;
    }
}
