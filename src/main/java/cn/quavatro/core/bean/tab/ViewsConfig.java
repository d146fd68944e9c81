/*
 * Holds the tab list, a map of DataViewBean entries, and sets, which maps a key to an ordered list
 * of keys into views. List lookups resolve each listed key through views, skip absent entries and
 * drop beans that fail isValid. Each list lookup returns a new list, empty rather than null when
 * something is missing. Integer lookups build the map key as "id_" followed by the number.
 */
package cn.quavatro.core.bean.tab;

import cn.quavatro.core.bean.view.DataViewBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ViewsConfig implements Serializable {
    private static final long serialVersionUID = -2510400169748102910L;
    // 底部导航栏的数据集
    private ArrayList<TabViewBean> tabs;
    // 所有的列表集合的全局集合
    private HashMap<String, DataViewBean> views;
    /**
     * Each value lists keys of views in display order. getViews(String) also reads each key of
     * sets as a key of views, to find the bean whose getKey names the set.
     */
    private HashMap<String, ArrayList<String>> sets;

    public HashMap<String, ArrayList<String>> getSets() {
        return sets;
    }

    public ArrayList<TabViewBean> getTabs() {
        return tabs;
    }

    /**
     * Reads views directly under "id_" plus the number, so 3 looks up "id_3". Unlike the list
     * methods it returns the bean even when isValid is false, and it returns null when views is
     * unset or the entry is absent.
     */
    public DataViewBean getView(int key) {
        return views == null ? null : views.get("id_" + key);
    }

    public HashMap<String, DataViewBean> getViews() {
        return views;
    }

    public void setSets(HashMap<String, ArrayList<String>> sets) {
        this.sets = sets;
    }

    public void setTabs(ArrayList<TabViewBean> tabs) {
        this.tabs = tabs;
    }

    public void setViews(HashMap<String, DataViewBean> views) {
        this.views = views;
    }

    @Override
    public String toString() {
        return "ViewsConfig{" +
                "tabs=" + tabs +
                ", views=" + views +
                ", sets=" + sets +
                '}';
    }

    // 根据关键字获取一个单独的viewbean
    public DataViewBean getView(String key) {
        if (key == null) return null;
        // Searches only the beans listed in the set whose own bean has key "views", so a bean
        // present in views but not listed there is not found.
        for (DataViewBean view : getViews("views")) {
            if (key.equals(view.getKey())) return view;
        }
        return null;
    }

    // 通过tab id获取单独的列表集合
    public List<DataViewBean> getViews(int key) {
        // Keeps the order of the set "id_" plus key. Keys missing from views, and beans with an
        // empty path, are skipped.
        List<DataViewBean> list = new ArrayList<>();
        if (sets == null) return list;
        List<String> view = sets.get("id_" + key);
        if (view != null && views != null) {
            for (String keys : view) {
                DataViewBean bean = views.get(keys);
                if (bean != null && bean.isValid()) list.add(bean);
            }
        }
        return list;
    }

    // 通过tab类型获取tab中的列表集合
    public List<DataViewBean> getViews(String key) {
        List<DataViewBean> list = new ArrayList<>();
        if (sets == null || views == null || key == null) return list;
        List<String> keys = null;
        // HashMap iteration order is unspecified. If two set keys point to beans with the same
        // getKey, which set is used is not fixed.
        for (String viewKey : sets.keySet()) {
            DataViewBean bean = views.get(viewKey);
            if (bean != null && key.equals(bean.getKey())) {
                keys = sets.get(viewKey);
                break;
            }
        }
        if (keys != null && views != null) {
            for (String viewKey : keys) {
                DataViewBean bean = views.get(viewKey);
                if (bean != null && bean.isValid()) list.add(bean);
            }
        }
        return list;
    }
}
