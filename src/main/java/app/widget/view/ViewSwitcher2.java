/*
 * Shows one SwitchablePage at a time inside a ViewGroup, with pages registered by key. switchPage
 * creates the target's view on first use, adds it to the group filling both dimensions, shows it
 * and hides the previous page; currentKey records the shown key. saveStatus and restoreStatus wrap
 * the host's own state in a Bundle together with the current key and each page's state.
 */
package app.widget.view;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * View切换内容容器
 */
public class ViewSwitcher2 implements ViewContainer {

    private final Map<String, SwitchablePage> pages = new HashMap<>();
    private final ViewGroup container;
    private ViewEventListener listener;
    private String currentKey = null;

    public ViewSwitcher2(ViewGroup container) {
        this.container = container;
    }

    public Parcelable restoreStatus(Parcelable parcelable) {
        if (!(parcelable instanceof Bundle)) {
            return parcelable;
        }
        Iterator<Map.Entry<String, SwitchablePage>> it = pages.entrySet().iterator();
        Map.Entry<String, SwitchablePage> entry;
        SwitchablePage temp;
        Parcelable super_data = parcelable;
        Bundle bundle = (Bundle) parcelable;
        // Selecting before the pages restore lets the saved page create and attach its view first;
        // if the saved key equals currentKey, nothing changes.
        this.selectPage(bundle.getString("view_current_key", this.currentKey));
        while (it.hasNext()) {
            entry = it.next();
            if (entry == null) {
                continue;
            }
            temp = entry.getValue();
            // Each page receives its key plus an underscore as a prefix, for example home_ for
            // page home, and reads from the shared bundle.
            temp.restoreState(entry.getKey() + "_", bundle);
        }
        super_data = bundle.getParcelable("view_status");
        // Returns the host state nested under view_status, or the bundle itself when none was
        // stored.
        return super_data != null ? super_data : parcelable;
    }

    public Parcelable saveStatus(Parcelable parcelable) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("view_status", parcelable);
        bundle.putString("view_current_key", this.currentKey);
        Iterator<Map.Entry<String, SwitchablePage>> it = pages.entrySet().iterator();
        Map.Entry<String, SwitchablePage> entry;
        SwitchablePage temp;
        while (it.hasNext()) {
            entry = it.next();
            if (entry == null) {
                continue;
            }
            temp = entry.getValue();
            temp.saveState(entry.getKey() + "_", bundle);
        }
        return bundle;
    }

    @Override
    public String status() {
        return this.currentKey;
    }

    @Override
    public void selectPage(String key) {
        ViewSwitchHelper.showPage(this, key);
    }

    /**
     * 切换显示
     *
     * @param key 页面标识
     */
    @Override
    public void switchPage(String key, Bundle bundle) {
        if (!TextUtils.equals(key, currentKey) && container != null) {
            SwitchablePage curPage;
            Iterator<Map.Entry<String, SwitchablePage>> it = pages.entrySet().iterator();
            Map.Entry<String, SwitchablePage> entry;
            // loop counts the pages handled. When the old or new key is null, only one page can be
            // involved, so loop starts at 1 and the scan stops after one match.
            boolean flag = key == null || currentKey == null;
            // 新旧页面只有一个存在时，只需找到一个页面
            int loop = flag ? 1 : 0;
            while (it.hasNext()) {
                entry = it.next();
                curPage = entry == null ? null : entry.getValue();
                if (curPage == null) {
                    continue;
                }
                String tag = entry.getKey();
                if (tag.equals(key)) {
                    loop++;
                    if (curPage.view == null) {
                        curPage.view = curPage.getOrCreateView(container);
                        if (curPage.view != null) {
                            container.addView(curPage.view, -1, -1);
                            // Page arguments fill in only on first creation; an existing view gets
                            // the given bundle, even when it is null.
                            if (bundle == null) {
                                bundle = curPage.args;
                            }
                        } else {
                            // A page whose view cannot be created is skipped, yet currentKey still
                            // moves to key.
                            continue;
                        }
                    }
                    // onShow returning true means the page has handled its own visibility.
                    if (!curPage.onShow(bundle)) {
                        curPage.view.setVisibility(View.VISIBLE);
                    }
                } else if (tag.equals(currentKey) && curPage.view != null) {
                    loop++;
                    // Keep-alive pages keep their current visibility.
                    if (!curPage.isKeepAlive()) {
                        curPage.view.setVisibility(View.GONE);
                    }
                }
                // Switching from a to b stops once both pages are handled; switching from null to
                // b stops at b.
                if (loop >= 2) {
                    break;
                }
            }
            this.currentKey = key;
            return;
        }
    }

    @Override
    public void addPage(@NonNull String key, SwitchablePage view) {
        if (key == null || container == null){
            return;
        }
        // remove clears currentKey when it matches, so the later selectPage passes switchPage's
        // same-key check and shows the new page.
        boolean select = key.equals(this.currentKey);
        remove(key);
        pages.put(key, view);
        if (select) {
            selectPage(key);
        }
    }

    @Override
    public ViewEventListener getEventListener() {
        return this.listener;
    }

    @Override
    public void release(){
        Iterator<Map.Entry<String, SwitchablePage>> it = pages.entrySet().iterator();
        Map.Entry<String, SwitchablePage> entry;
        SwitchablePage view;
        while (it.hasNext()){
            entry = it.next();
            view = entry != null ? entry.getValue() : null;
            if(view != null){
                view.onRelease();
            }
            // Each page is released and dropped; the views stay attached to the container and
            // currentKey is kept.
            it.remove();
        }
    }

    /**
     * 移除页面
     *
     * @param key 页面标识
     */
    @Override
    public SwitchablePage remove(String key) {
        if (key == null || container == null) {
            return null;
        }
        // Clearing currentKey lets a later switch to any key, including this one, go ahead.
        if (key.equals(this.currentKey)) {
            this.currentKey = null;
        }
        SwitchablePage view = pages.remove(key);
        if (view != null) {
            if (view.view != null) {
                container.removeView(view.view);
            }
            view.onRelease();
        }
        return view;
    }

    @Override
    public void setEventListener(ViewEventListener listener) {
        this.listener = listener;
    }
}
