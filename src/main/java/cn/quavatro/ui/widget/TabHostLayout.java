/*
 * Lays out tab views in a horizontal row and keeps at most one of them marked selected,
 * identifying tabs by their string tags. addTab stores a tag, cmd and param on each view and
 * routes its clicks through onClick into selectTab. For clicks and the selectTab methods,
 * selectTab ignores unknown or current tags, lets the listener veto the change, records the new
 * currentTag, and then updates the selected flag on every child. Saving and restoring keeps
 * currentTag and the visually selected tag under separate keys, and the restore path reselects
 * without calling the listener.
 */
package cn.quavatro.ui.widget;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import cn.quavatro.ui.R;

public class TabHostLayout extends LinearLayout implements View.OnClickListener{


    /**
     * Tag of the last selection the listener accepted; it can differ from the selected child,
     * because setCurrentTabTag and state restore set it directly.
     */
    private String currentTag;

    private OnTabSelectListener listener;

    /**
     * findViewWithTag may return null, in which case selectTab sees a null tag and returns false.
     */
    public boolean selectTabByTag(String tag){
        if(!TextUtils.isEmpty(tag)){
            return selectTab(findViewWithTag(tag),true);
        }
        return false;
    }

    public boolean selectTabAt(int index){
        // Only indices from 0 to childCount-1 are accepted; with 3 tabs, index 3 returns false.
        if(index>-1&&index<getChildCount()){
            return selectTab(getChildAt(index),true);
        }
        return false;
    }

    /**
     * With tabClick false, the checks, the listener and the currentTag update are all skipped, and
     * a null view deselects every child.
     */
    private boolean selectTab(View selectTab, boolean tabClick){
        // A view's plain tag must be a String here; addTab always sets one.
        String tag = selectTab==null?null:(String) selectTab.getTag();
        if(tabClick){
            // Reselecting the current tab returns false without calling the listener.
            if(tag==null||(tag.equals(currentTag)))
                return false;
            if(listener!=null&&!listener.onTabSelect(
                    selectTab, tag, indexOfChild(selectTab),selectTab.getTag(R.id.cmd),
                    selectTab.getTag(R.id.param))){
                return false;
            }
            // currentTag changes only after the listener accepts, so a veto leaves the selection
            // unchanged.
            currentTag = tag;
        }
        if(selectTab!=null)
            selectTab.setSelected(true);
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View child = getChildAt(i);
            if(child!=null&&selectTab!=child)
                child.setSelected(false);
        }
        return true;
    }

    public TabHostLayout(Context context) {
        super(context);
        init(context, null);
    }

    public TabHostLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TabHostLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public TabHostLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    public void init(Context context, AttributeSet set){
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * Returns the String tag of the first selected child, or null when no child is selected or its
     * tag is not a String.
     */
    private String getSelectTabTag(){
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View child = getChildAt(i);
            if(child!=null&&child.isSelected()){
                Object tag = child.getTag();
                return tag!=null&&tag instanceof String?(String) tag: null;
            }
        }
        return null;
    }

    public OnTabSelectListener getListener() {
        return listener;
    }

    public void addTab(View tab, String tag, Object cmd, Object param){
        // Null views, views already in this layout and empty tags are ignored. The cmd and param
        // are stored under separate tag ids so selectTab can hand them to the listener.
        if(tab==null||indexOfChild(tab)>=0||TextUtils.isEmpty(tag))
            return;
        tab.setTag(tag);
        tab.setTag(R.id.cmd,cmd);
        tab.setTag(R.id.param,param);
        tab.setOnClickListener(this);
        addView(tab);
    }

    @Override
    public void onClick(View tab) {
        selectTab(tab,true);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // A state that is not a Bundle did not come from onSaveInstanceState below, so it goes
        // straight to the parent.
        if (!(state instanceof Bundle)) {
            super.onRestoreInstanceState(state);
            return;
        }
        Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable("view_status"));
        String selectTag = bundle.getString("current_select");
        // Restores the visual selection without consulting the listener, then restores currentTag
        // separately.
        selectTab(findViewWithTag(selectTag),false);
        currentTag = bundle.getString("current");
    }

    @Nullable
    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("view_status", super.onSaveInstanceState());
        bundle.putString("current",currentTag);
        bundle.putString("current_select",getSelectTabTag());
        return bundle;
    }

    /**
     * Changes only the recorded tag; selection is untouched and later clicks on that tab are
     * ignored as reselection.
     */
    public void setCurrentTabTag(String currentTag){
        this.currentTag = currentTag;
    }


    public void setListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    public interface OnTabSelectListener {
        /**
         * 点击切换tab时回调
         * @param newTab 新的选中tab
         * @return 返回false时取消本次选中
         */
        boolean onTabSelect(View newTab, String tag, int index, Object cmd, Object param);
    }

}
