/*
 * Pager adapter built from a list of PageItem entries, each giving a tab title, a fragment class
 * and an arguments Bundle. The pager calls getItem whenever it needs a page, and getItem creates a
 * fresh fragment from the class by reflection and attaches the arguments. Only the current page is
 * resumed.
 */
package com.fenlazo.module.drawing.adapter;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class PageFragmentAdapter extends FragmentStatePagerAdapter {
    private final List<PageItem> pageItems = new ArrayList<>();

    public PageFragmentAdapter(FragmentManager fm) {
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT keeps off-screen pages at most started, so only
        // the visible page receives onResume.
        super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public Fragment createFragment(Class<? extends Fragment> cls) {
        if (cls != null) {
            try {
                // newInstance needs an accessible no-argument constructor; reflective failures are
                // printed and give null.
                return cls.newInstance();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public List<PageItem> getPageItems() {
        // Returns the live list, so changes made through it alter getCount.
        return this.pageItems;
    }

    public void setPageItems(List<PageItem> items) {
        // Copies the entries into the adapter's own list; null or empty input leaves it empty.
        this.pageItems.clear();
        if (items != null && items.size() > 0) {
            this.pageItems.addAll(items);
        }
    }

    @Override
    public int getCount() {
        return this.pageItems.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        PageItem item = this.pageItems.get(position);
        Fragment fragment = this.createFragment(PageItem.getFragmentClass(item));
        fragment.setArguments(PageItem.getArguments(item));
        return fragment;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return PageItem.getTitle(this.pageItems.get(position));
    }

    public static class PageItem {
        private String title;
        private Class<? extends Fragment> fragmentClass;
        private Bundle arguments;

        public PageItem(@NonNull String title, @NonNull Class<? extends Fragment> fragmentClass, Bundle arguments) {
            this.title = title;
            this.fragmentClass = fragmentClass;
            this.arguments = arguments;
        }

        public static Class getFragmentClass(PageItem item) {
            return item.fragmentClass;
        }

        public static Bundle getArguments(PageItem item) {
            return item.arguments;
        }

        public static String getTitle(PageItem item) {
            return item.title;
        }
    }
}
