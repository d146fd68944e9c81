/*
 * Shows one fragment at a time in R.id.frame, picked by a FragmentSpec of tag, class and
 * arguments, in one of two modes. In stack mode, the default, the previous fragment is removed
 * after its instance state is saved in savedStates, and that state is handed to a new instance
 * with the same tag; otherwise fragments stay added and are hidden or shown. selectTab defers a
 * switch into pendingTab until the window is attached and state is not saved, and
 * onAttachedToWindow or onResume apply it later. onSaveInstanceState writes the current spec,
 * collectState writes the saved fragment states, and applyState reads both back.
 */
package cn.quavatro.ui;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.quavatro.core.app.base.BaseActivity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class FragmentHostActivity extends BaseActivity {

    /**
     * Spec requested while switching was not allowed; cleared once applyTab applies that same
     * object.
     */
    private FragmentSpec pendingTab;
    /**
     * Spec applied last; its tag locates the fragment to remove or hide on the next switch.
     */
    private FragmentSpec currentTab;
    /**
     * True from onSaveInstanceState until onResume, the span in which committing a fragment
     * transaction throws.
     */
    private boolean stateSaved;
    /**
     * True between onAttachedToWindow and onDetachedFromWindow.
     */
    private boolean attached;

    /**
     * Fragment states keyed by tag, recorded when a fragment is removed in stack mode and
     * reapplied when that tag is added again.
     */
    private final HashMap<String,Fragment.SavedState> savedStates = new HashMap<>();

    /**
     * Queues the operations that make tab visible and returns the transaction to commit, or null
     * when nothing needs committing. A passed transaction is used, but in stack mode a new one is
     * begun whenever more than one fragment is present.
     */
    private FragmentTransaction applyTab(FragmentSpec tab, FragmentTransaction transaction){
        if(tab == null) return null;
        FragmentManager manager = getSupportFragmentManager();
        Fragment fragment = manager.findFragmentByTag(tab.tag);
        if(isStackMode()){
            List<Fragment> fragments = manager.getFragments();
            if(fragments != null && fragments.size() > 1)
                transaction = manager.beginTransaction();
            if(fragment == null){
                if(transaction == null || (fragments != null && fragments.size() > 1))
                    transaction = manager.beginTransaction();
                // The previous tab's fragment is removed; its state is saved only while it is
                // added, since the fragment manager can save state only for fragments it currently
                // holds.
                if(currentTab != null && !currentTab.tag.equals(tab.tag)){
                    fragment = manager.findFragmentByTag(currentTab.tag);
                    if(fragment != null && !fragment.isRemoving()){
                        if(fragment.isAdded())
                            savedStates.put(fragment.getTag(), manager.saveFragmentInstanceState(fragment));
                        transaction.remove(fragment);
                    }
                }
                // Every other fragment is removed too; the previous tab's fragment is skipped
                // because it is already queued for removal.
                int size = fragments == null? 0 : fragments.size();
                for (int i = 0; i < size; i++) {
                    Fragment fragmentTmp = fragments.get(i);
                    if(fragmentTmp == null || fragmentTmp == fragment) continue;
                    transaction.remove(fragmentTmp);
                }
                // Created through the FragmentFactory by class name; the default factory needs a
                // public no-argument constructor.
                fragment = manager.getFragmentFactory().instantiate(this.getClassLoader(), tab.fragmentClass.getName());
                fragment.setArguments(tab.args);
                Fragment.SavedState state = savedStates.get(tab.tag);
                // For example, after switching from tag A to B and back to A, the new A instance
                // starts from the state saved when B replaced it.
                if(state != null) fragment.setInitialSavedState(state);
                transaction.add(R.id.frame, fragment, tab.tag);
            }else {
                // The target already exists: stray fragments are removed, and with only one
                // fragment present null is returned so the caller commits nothing.
                if(fragments != null && fragments.size() > 1){
                    transaction = manager.beginTransaction();
                    Fragment fragmentTmp;
                    int size = fragments.size();
                    for (int i = 0; i < size; i++) {
                        fragmentTmp = fragments.get(i);
                        if(fragmentTmp == null || fragmentTmp == fragment) continue;
                        transaction.remove(fragmentTmp);
                    }
                }else {
                    transaction = null;
                }
            }
        }else {
            if(fragment != null && !fragment.isHidden()){
               // Already visible, so nothing more is queued. A passed transaction is kept as it is.
            }else {
                // Hide mode: the previous tab's visible fragment is hidden, then the target is
                // shown, or added if it does not exist yet.
                if(transaction == null) transaction = manager.beginTransaction();
                if(currentTab != null && !currentTab.tag.equals(tab.tag)){
                    Fragment fragmentTmp = manager.findFragmentByTag(currentTab.tag);
                    if(fragmentTmp != null && !fragmentTmp.isHidden())
                        transaction.hide(fragmentTmp);
                }
                if(fragment == null){
                    fragment = manager.getFragmentFactory().instantiate(this.getClassLoader(), tab.fragmentClass.getName());
                    fragment.setArguments(tab.args);
                    transaction.add(R.id.frame, fragment, tab.tag);
                }else {
                    transaction.show(fragment);
                }
            }
        }
        // currentTab moves to tab even when null is returned.
        currentTab = tab;
        // Identity comparison: only the deferred spec object itself clears pendingTab.
        if(tab == pendingTab) pendingTab = null;
        return transaction;
    }

    public FragmentSpec selectTab(FragmentSpec spec){
        return selectTab(spec, null);
    }

    /**
     * Subclasses return false to keep fragments added and switch by hiding and showing.
     */
    public boolean isStackMode(){
        return true;
    }

    /**
     * Hook receiving the key passed to selectTab; an override can return a transaction prepared
     * with, for example, custom animations. applyTab begins its own transaction when this returns
     * null.
     */
    public FragmentTransaction prepareTransaction(FragmentTransaction transaction, String key){
        return transaction;
    }

    /**
     * Returns the previously current spec when switching to another tag, and null on the first
     * selection or when the tag is unchanged. Example: current "home", selecting "me" returns the
     * "home" spec, even if the switch is deferred.
     */
    public FragmentSpec selectTab(FragmentSpec tab, String key){
        if(tab == null || tab.tag == null) return null;
        FragmentSpec old = currentTab;
        // 未附加到窗口或已保存状态时，延后到 onResume / onAttachedToWindow 再切换
        if(!attached || stateSaved){
            // Only the latest deferred request is kept; an earlier pending spec is overwritten.
            pendingTab = tab;
        }else {
            FragmentTransaction transaction = prepareTransaction(null, key);
            transaction = applyTab(tab, transaction);
            if(transaction != null)
               transaction.commit();
        }
        return old == null || tab.tag.equals(old.tag)? null : old;
    }

    @Override
    public boolean collectState(Bundle out, HashMap<String, Serializable> cached) {
        // Stack mode only, because in hide mode the fragments stay alive and keep their own state.
        if(isStackMode()) {
            // Fragment.SavedState is Parcelable, not Serializable: kept in a Bundle.
            Bundle states = new Bundle();
            for (Map.Entry<String, Fragment.SavedState> entry : savedStates.entrySet())
                states.putParcelable(entry.getKey(), entry.getValue());
            out.putBundle("fragment_state", states);
        }
        // True when there is a spec to restore, pending or applied.
        return pendingTab != null || currentTab != null;
    }

    @Override
    public void onAttachedToWindow() {
        // Clears every fragment other than the current tab's, saving state first in stack mode or
        // hiding it in hide mode, then applies the pending or restored spec.
        // executePendingTransactions runs the commit immediately instead of on a later main-loop
        // pass.
        super.onAttachedToWindow();
        attached = true;
        Fragment fragment = null;
        FragmentTransaction transaction;
        FragmentManager manager;
        // A pending request takes precedence over the applied or restored spec.
        if(pendingTab != null) currentTab = pendingTab;
        manager = getSupportFragmentManager();
        transaction = manager.beginTransaction();
        if(currentTab != null)
           fragment = manager.findFragmentByTag(currentTab.tag);
        List<Fragment> fragments = manager.getFragments();
        if(fragments != null && fragments.size() > 0){
            if(isStackMode()){
                for (Fragment fragmentTmp : fragments) {
                    if(fragmentTmp == null || fragmentTmp.isRemoving() || fragmentTmp == fragment) continue;
                    if(fragmentTmp.isAdded())
                       savedStates.put(fragmentTmp.getTag(), manager.saveFragmentInstanceState(fragmentTmp));
                    transaction.remove(fragmentTmp);
                }
            }else {
                for (Fragment fragmentTmp : fragments) {
                    if(fragmentTmp == null || fragmentTmp.isHidden() || fragmentTmp == fragment) continue;
                    transaction.hide(fragmentTmp);
                }
            }

        }
        transaction = applyTab(currentTab, transaction);
        if(transaction != null){
            transaction.commit();
            manager.executePendingTransactions();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        attached = false;
        super.onDetachedFromWindow();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Committing is allowed again, so a request deferred while state was saved is replayed
        // through the one-argument selectTab, which subclasses may override.
        stateSaved = false;
        if(pendingTab != null){
            selectTab(pendingTab);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // From here until onResume, selectTab only records pendingTab.
        stateSaved = true;
        super.onSaveInstanceState(outState);
        // The pending spec is the newest request, so it is saved in preference to the applied one.
        FragmentSpec current = pendingTab != null? pendingTab : currentTab;
        if(current != null){
            outState.putString("current_tab_tag", current.tag);
            outState.putSerializable("current_tab_cls", current.fragmentClass);
            outState.putBundle("current_tab_args", current.args);
        }
    }

    @Override
    public boolean applyState(Bundle in, HashMap<String, Serializable> cached) {
        try{
            // Missing keys give null fields; a spec with an empty tag or no class is dropped, and
            // an exception such as a failed cast leaves currentTab unchanged.
            currentTab = new FragmentSpec(
                    in.getString("current_tab_tag"),
                    (Class<Fragment>)in.getSerializable("current_tab_cls"),
                    in.getBundle("current_tab_args")
            );
            if(TextUtils.isEmpty(currentTab.tag) || currentTab.fragmentClass == null)
                currentTab = null;
        }catch (Exception e){}

        if(isStackMode()){
            try{
                // The old states are cleared first, so if the bundle has no "fragment_state" entry
                // savedStates ends up empty.
                savedStates.clear();
                Bundle states = in.getBundle("fragment_state");
                for (String key : states.keySet())
                    savedStates.put(key, (Fragment.SavedState) states.getParcelable(key));
            }catch (Exception e){}
        }

        return currentTab != null;
    }

    /**
     * A null tag asks whether no tab is current; a pending spec does not count as current.
     */
    public boolean isCurrentTab(String tag){
        if(tag == null)
            return currentTab == null;
        return currentTab != null && tag.equals(currentTab.tag);
    }


    /**
     * the fragment hosted by this activity: tag, fragment class and arguments<br>
     * applied in {@link FragmentHostActivity#selectTab(FragmentSpec)}<br>
     * show in {@link R.id#frame}<br>
     */
    public static final class FragmentSpec {
        @NonNull
        public String tag;
        @NonNull
        public Class<?> fragmentClass;
        @Nullable
        public Bundle args;

        public FragmentSpec(@NonNull String tag, @NonNull Class<?> fragmentClass, @Nullable Bundle args) {
            this.tag = tag;
            this.fragmentClass = fragmentClass;
            this.args = args;
        }

        /**
         * Fills each null field of the new spec from overrides, explicit values winning. Example:
         * merge("a", X, null, spec with args b) gives tag "a", class X and args b.
         */
        public static FragmentSpec merge(@NonNull String tag, @NonNull Class<?> fragmentClass, @Nullable Bundle args, FragmentSpec overrides){
            FragmentSpec spec = new FragmentSpec(tag,fragmentClass,args);
            if(overrides != null){
                if(spec.tag == null && overrides.tag != null) spec.tag = overrides.tag;
                if(spec.fragmentClass == null && overrides.fragmentClass != null) spec.fragmentClass = overrides.fragmentClass;
                if(spec.args == null && overrides.args != null) spec.args = overrides.args;

            }
            return spec;
        }

        public boolean isValid(){
            return tag != null && fragmentClass != null;
        }

        /**
         * Specs are equal when their tags match, whatever their classes or arguments; any other
         * object falls back to identity.
         */
        @Override
        public boolean equals(@Nullable Object obj) {
            if(obj instanceof FragmentSpec)
                return tag.equals(((FragmentSpec)obj).tag);
            return super.equals(obj);
        }
    }
}
