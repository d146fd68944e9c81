/*
 * Pages a list of DataViewBean objects through a state-saving fragment adapter. Each position maps
 * to a bean, getItem builds a fragment through the overridable createFragment factory and passes
 * it the bean as a serialized "data" argument, and getPageTitle reads the same bean's name.
 */
package cn.quavatro.dataview.adapter;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import cn.quavatro.core.bean.view.DataViewBean;
import cn.quavatro.dataview.DataViewFragment;
import cn.quavatro.dataview.ItemDataViewFragment;

import java.util.ArrayList;
import java.util.List;

public class DataViewFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
    private List<DataViewBean> beans;

    public DataViewFragmentStatePagerAdapter(FragmentManager fm, List<DataViewBean> beans) {
        // Only the visible page is moved to the resumed state. A null list is replaced by an empty
        // one; otherwise the caller's list itself is kept, not a copy.
        super(fm,BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        if(beans==null){
            this.beans=new ArrayList<>();
        }else{
            this.beans =beans;
        }

    }
    public List<DataViewBean> getBeans() {
        return beans;
    }
    public int indexOfBean(Object object){
        return beans.indexOf(object);
    }
    /**
     * Subclasses override this to supply another DataViewFragment. The bundle is still empty when
     * passed in and gets the bean afterwards.
     */
    public DataViewFragment createFragment(Bundle bundle){
        return new ItemDataViewFragment();
    }
    @Override
    public int getCount() {
        return beans.size();
    }
    @Override
    public Fragment getItem(int position) {
        // The modulo folds positions back into the list, so position 7 over 5 beans reads bean 2.
        int _p=position%beans.size();
        DataViewBean bean=beans.get(_p);
        // A null or invalid bean yields an empty page.
        if(bean==null || !bean.isValid()){
            return new Fragment();
        }
        Bundle bundle=new Bundle();
        DataViewFragment fragment=createFragment(bundle);
        bundle.putSerializable("data",bean);
        fragment.setArguments(bundle);
        return fragment;
    }
    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Negative positions and an empty list return no title before the modulo is reached.
        if(position<0 || getCount()<1){
            return null;
        }
        int _p=position%beans.size();
        DataViewBean bean=beans.get(_p);
        String name=bean == null ? null : bean.getName();
        return name;
    }
}
