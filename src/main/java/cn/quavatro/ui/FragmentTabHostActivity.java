/*
 * Builds a tab bar from configured TabViewBean entries and turns each tab tap into a FragmentSpec
 * shown by FragmentHostActivity. initViews creates the tab views and registers them with tabHost;
 * onTabSelect maps the tab's type and value through buildTabSpec into selectTab. backTab remembers
 * the tab left by addTab so popBackTab can return to it, and it is saved and restored under keys
 * ending in "_old". tabViews maps tags to views that setBadgeCount updates.
 */
package cn.quavatro.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.config.AppConfigs;
import app.ui.tab.TabViewFactory;
import cn.quavatro.core.bean.tab.TabViewBean;
import cn.quavatro.core.bean.tab.ViewsConfig;
import cn.quavatro.core.bean.view.DataViewBean;
import cn.quavatro.core.component.web.ui.SingleWebFragment;
import cn.quavatro.core.component.web.ui.TitleSingleWebFragment;
import cn.quavatro.dataview.ItemDataViewFragment;
import cn.quavatro.ui.widget.TabHostLayout;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentTabHostActivity extends FragmentHostActivity implements TabHostLayout.OnTabSelectListener {

    public TabHostLayout tabHost;
    /**
     * Handed to TabViewFactory.createTab while tabs are built and read by setBadgeCount by tag.
     */
    public final Map<String, View> tabViews = new HashMap<>();

    /**
     * Spec to return to, set by addTab from the spec it replaced and cleared by popBackTab or when
     * another spec object is selected.
     */
    private FragmentSpec backTab;

    @Override
    public FragmentSpec selectTab(FragmentSpec tab) {
        // The key is "back" only when returning to backTab while it is not current; for example
        // backTab "home", current "detail", selecting a spec tagged "home" gives "back".
        String key;
        // 切回上一个tab时使用 "back"
        key = backTab != null && !isCurrentTab(backTab.tag) &&
                backTab.tag != null && tab != null && backTab.tag.equals(tab.tag)? "back" : null;
        // Identity comparison: backTab survives only when that same object is passed, so a new
        // spec with the same tag still clears it after the key is computed.
        if(tab != backTab) backTab = null;
        return super.selectTab(tab, key);
    }

    /**
     * 提供 Tab 配置列表，无配置时返回 null
     */
    public List<TabViewBean> loadTabs(){
        ViewsConfig config = AppConfigs.getViewsConfig();
        // An empty tab list counts as no tabs.
        return config == null || config.getTabs() == null || config.getTabs().size() < 1? null : config.getTabs();
    }

    /**
     * 返回上一次显示的Tab，成功返回true
     */
    public boolean popBackTab(){
        if(backTab != null && !isCurrentTab(backTab.tag)){
            // Calls the two-argument selectTab directly, so the override above does not clear
            // backTab before it is cleared here.
            selectTab(backTab, "back");
            backTab = null;
            return true;
        }
        return false;
    }

    /**
     * 根据类型和参数创建tab展示目标
     *
     * 支持的类型
     * * "multiple" 参数 "{viewGroup}:{index}"
     * * "single" 参数 "{viewIndex}"
     * * "web" 参数 "{url}"
     * * "tit_web" 参数 "{url}"
     */
    public FragmentSpec buildTabSpec(String viewTag, String tag, String value){
        // Picks the spec by prefix of tag. Example: "multiple" with value "2:1" gives the views of
        // group 2 with index 1 and a null class, and "single" with "3" gives view 3 shown by
        // ItemDataViewFragment. No config, a parse error or an invalid view gives null.
        FragmentSpec spec = null;
        if(tag.startsWith("multiple") || tag.startsWith("single")){
            Bundle args = new Bundle();
            ViewsConfig config;
            config = AppConfigs.getViewsConfig();
            if(config == null) return null;
            try {
                String[] values = value.split(":");
                int group = Integer.parseInt(values[0]);
                if(tag.startsWith("multiple")){
                    List<DataViewBean> views = config.getViews(group);
                    if(views.size() > 0){
                        DataViewBean view = config.getView(group);
                        args.putString("title", view != null? view.getName() : "");
                        args.putSerializable("data", (Serializable) views);
                        // With no ":" part the index defaults to 0.
                        args.putInt("index", values.length > 1? Integer.parseInt(values[1]) : 0);
                        spec = new FragmentSpec(viewTag, null, args);
                    }
                }else if(tag.startsWith("single")){
                    DataViewBean view = config.getView(group);
                    if(view != null && view.isValid()){
                        args.putSerializable("data", view);
                        spec = new FragmentSpec(viewTag, ItemDataViewFragment.class, args);
                    }
                }
            }catch (Exception e){}

        }else if(tag.startsWith("web")){
            Bundle args = new Bundle();
            args.putString("data", value);
            spec = new FragmentSpec(viewTag, SingleWebFragment.class, args);
        }else if(tag.startsWith("tit_web")){
            Bundle args = new Bundle();
            args.putString("data", value);
            spec = new FragmentSpec(viewTag, TitleSingleWebFragment.class, args);
        }
        return spec;
    }

    @Override
    public boolean onTabSelect(View tabView, String tag, int position, Object param, Object context) {
        boolean result = false;
        if(param != null && (param instanceof String)){
            // param is the tab type and context the value; a non-String value becomes "".
            FragmentSpec spec = buildTabSpec(tag, (String) param, context != null && context instanceof String ? (String) context : "");
            try {
                // The tab view's own tag replaces the built tag; if the cast fails the built tag
                // stays.
                spec.tag = (String) tabView.getTag();
            }catch (Exception e){}
            // Only a spec with a class and a non-empty tag is selected.
            if(spec != null && spec.fragmentClass != null && !TextUtils.isEmpty(spec.tag)){
                selectTab(spec);
                return true;
            }
        }
        return result;
    }

    @Override
    public int getLayoutId() {
        return R.layout.lib_tab_host_frame;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // backTab is written under "_old" keys before the parent writes the current tab;
        // applyState reads the same keys.
        if(backTab != null){
            outState.putString("current_tab_tag_old", backTab.tag);
            outState.putSerializable("current_tab_cls_old", backTab.fragmentClass);
            outState.putBundle("current_tab_args_old", backTab.args);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        tabViews.clear();
        if(tabHost != null){
            tabHost.setListener(null);
        }
        tabHost = null;
        super.onDestroy();
    }

    @Override
    public void onRestoreFailed() {
        String tag = getIntent().getStringExtra("tag");
        boolean activated = !TextUtils.isEmpty(tag);
        // Example: an intent tag "me" that selectTabByTag cannot find, or no tag at all, falls
        // back to the first tab.
        activated = activated ? !tabHost.selectTabByTag(tag) : true;
        if(activated) tabHost.selectTabAt(0);
    }

    @Override
    public void initViews() {
        this.tabHost = findViewById(R.id.tab);

        TabViewFactory tabFactory;
        List<TabViewBean> tabBeans;
        tabBeans = this.loadTabs();
        tabFactory = new TabViewFactory(this.getLayoutInflater());
        if(tabBeans != null){
            for (TabViewBean bean : tabBeans) {
                View tabView = tabFactory.createTab(tabHost, bean, this.tabViews);
                if(tabView != null) {
                    this.tabHost.addTab(tabView, bean.getTag(), bean.getView(), bean.getParam());
                }
            }
        }

        View shadow = findViewById(R.id.shadow);
        // The shadow is hidden when the tab host has fewer than two children, that is zero or one
        // tab.
        if(tabHost.getChildCount() < 2  && shadow != null){
            shadow.setVisibility(View.GONE);
        }

        // The listener is attached only after all tabs are added.
        tabHost.setListener(this);
    }

    @Override
    public boolean applyState(Bundle in, HashMap<String, Serializable> cached) {
        try{
            backTab = new FragmentSpec(
                    in.getString("current_tab_tag_old"),
                    (Class<?>)in.getSerializable("current_tab_cls_old"),
                    in.getBundle("current_tab_args_old")
            );
            // An incomplete saved backTab is dropped before the parent restores the current tab.
            if(TextUtils.isEmpty(backTab.tag) || backTab.fragmentClass == null)
                backTab = null;
        }catch (Exception e){}


        return super.applyState(in, cached);
    }

    /**
     * 显示指定tag 的tab，不成功返回false
     */
    public boolean isTabShown(String tag){
        // False when tabHost is null, before initViews or after onDestroy.
        if(tabHost == null) return false;
        return tabHost.selectTabByTag(tag);
    }

    /**
     * 根据tag 更新指定tab badge count为指定数量
     */
    public void setBadgeCount(String tag, int count){
        View badge = tabViews.get(tag);
        if(badge != null){
            // TextView badges show the number, for example count 5 shows "5"; other views only
            // toggle visibility, and zero or a negative count hides either kind.
            if(badge instanceof TextView ){
                if(count > 0){
                    badge.setVisibility(View.VISIBLE);
                    ((TextView)badge).setText(""+count);
                }else{
                    badge.setVisibility(View.GONE);
                }
            }else{
                badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * 在tab 中动态添加tab [支持返回上一个tab方式,不支持back栈]<br>
     * 添加时以 "replace"、返回时以 "back" 传给 prepareTransaction，可在其中扩展切换动画<br>
     */
    public void addTab(@NonNull String tag, @NonNull Class<?> c, @Nullable Bundle args){
        // Selects with key "replace" and keeps the tab bar's current tag in step. backTab takes
        // the replaced spec only when empty, so after addTab("a") then addTab("b") from "home",
        // popBackTab returns to "home".
        FragmentSpec old = selectTab(new FragmentSpec(tag, c, args), "replace");
        if(tag != null && tabHost != null){
            tabHost.setCurrentTabTag(tag);
        }
        if(null == backTab) backTab = old;
    }
}
