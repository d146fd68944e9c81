/*
 * Base for the pages shown inside a bottom drawer. Subclasses supply a layout and bind its views,
 * while this class inflates the layout once, keeps it in rootView and returns it again each time
 * the view is recreated. Showing another page goes through the hosting activity when that activity
 * implements BottomFragmentListener, and close pops the whole back stack on the main thread. An
 * optional map shared between pages lets getOrCreate reuse one instance per class, but only for
 * subclasses that enable caching.
 */
package com.fenlazo.module.drawing.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.fenlazo.R;

import app.cache.TaskExecutor;
import app.drawing.panel.fragment.BottomFragmentListener;

import java.util.Map;

/**
 * 底部抽屉子页面
 */
public abstract class BottomFragment extends Fragment implements View.OnClickListener {
    public View rootView;
    public Map<String, BottomFragment> fragmentCache;

    /**
     * A null name with POP_BACK_STACK_INCLUSIVE pops every entry. The pop is skipped once the
     * fragment is no longer added.
     */
    private void popBackStackSafely(){
        if (isAdded()){
            getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }
    public void close(){
        try {
            // The pop is posted, so it runs in a later main-thread message rather than inside the
            // current call. Any exception from posting is swallowed.
            TaskExecutor.getInstance().getMainHandler().post(() -> popBackStackSafely());
        }catch (Exception ignored){}
    }
    public String getFragmentKey(){
        return getClass().getName();
    }
    public boolean isCacheEnabled() {
        return false;
    }
    /**
     * Looks up the class name in the shared cache. On a miss, it creates the fragment through its
     * no-argument constructor and stores it. Without a cache, every call returns a new instance;
     * if construction throws, the error is printed and null is returned. The cast to T is
     * unchecked, so the caller's expected type must match the class passed in.
     */
    @SuppressWarnings("unchecked")
    public <T extends BottomFragment> T getOrCreate(Class<? extends BottomFragment> fragmentClass){
        String key = fragmentClass == null ? null : fragmentClass.getName();
        BottomFragment fragment = fragmentCache != null ? fragmentCache.get(key) : null;
        if (fragment == null) {
            try {
                fragment = fragmentClass.newInstance();
                if (fragmentCache != null) {
                    fragmentCache.put(key, fragment);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return (T)fragment;
    }
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.close) close();
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Arguments are read on every view creation. An empty Bundle is used when none were set,
        // so readArguments never receives null.
        readArguments(getArguments() != null ? getArguments() : new Bundle());

        // The view is inflated only once per instance. When a reused page is shown again, the same
        // view is returned, and it must first be removed from its old parent because a view can
        // have only one parent.
        if(rootView == null) {
            rootView = inflateContent(inflater, container);
        }
        ViewParent parent = rootView.getParent();

        if (parent != null && parent instanceof ViewGroup){
            ((ViewGroup) parent).removeView(rootView);
        }

        // bindViews runs on every creation, including reuse, so subclass implementations have to
        // tolerate being repeated.
        bindViews(rootView);

        return rootView;
    }

    public void readArguments(Bundle arguments){

    }

    public View inflateContent(@NonNull LayoutInflater inflater, @Nullable ViewGroup container){
        int layoutRes = getLayoutRes();
        // A layout id of 0 or less gives a null view.
        View view = layoutRes > 0 ? inflater.inflate(layoutRes, container, false) : null;
        return view;
    }

    @LayoutRes
    public abstract int getLayoutRes();

    public abstract void bindViews(View contentView);

    @Override
    public void onDestroy() {
        // The cache map and the view are released, so a destroyed page holds neither.
        this.fragmentCache = null;
        this.rootView = null;
        super.onDestroy();
    }

    public void setFragmentCache(Map<String, BottomFragment> fragmentCache) {
        // The map is kept only when isCacheEnabled returns true. With the default of false, this
        // call has no effect and getOrCreate builds a new instance every time.
        if(isCacheEnabled()) {
            this.fragmentCache = fragmentCache;
        }
    }

    public void showFragment(BottomFragment fragment){
        // Does nothing when there is no activity or when it does not implement
        // BottomFragmentListener.
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof BottomFragmentListener) {
            ((BottomFragmentListener) activity).bindBottomFragment(fragment);
        }
    }
}
