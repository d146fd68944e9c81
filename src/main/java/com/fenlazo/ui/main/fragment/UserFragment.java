/*
 * Builds the user profile screen: a header with the app name and intro, an ad banner image, a
 * fixed three-item works grid, an eight-item tools grid, and a manage grid whose items depend on
 * login state and user rules. initViews must run before onRestoreFailed, because onRestoreFailed
 * fills the holders and grids that initViews looks up. Clicks from all three grids go to the one
 * onItemClick, which switches on each item's text key to open tabs, activities, dialogs or
 * CacheSettings actions. The scroll offset is saved under "y" by collectState and read back by
 * applyState. EventBus token and rule events refresh the manage menu between registration in
 * initViews and unregistration in onDestroyView.
 */
package com.fenlazo.ui.main.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import app.device.util.ClickFilter;
import app.file.DeviceUtils;
import app.cache.CacheStore;
import app.cache.DialogManager;
import app.data.user.UserManager;
import app.token.UserTokenHolder;
import app.util.CircularReveal;
import app.cache3.CacheSettings;
import app.menu.adapter.MenuAdapter;
import app.menu.item.IconMenuItem;
import app.menu.item.MenuItem;
import app.menu.item.TextMenuItem;
import setting.nav.SettingNavigator;
import cn.quavatro.core.app.base.BaseFragment;
import cn.quavatro.core.bean.view.DataViewBean;
import cn.quavatro.ui.FragmentTabHostActivity;

import com.fenlazo.App;
import com.fenlazo.R;
import com.fenlazo.ui.user.authorize.UserAuthorizeActivity;
import com.fenlazo.ui.common.CommonDataViewActivity;
import com.fenlazo.ui.common.select.SelectViewFragment;
import com.fenlazo.ui.dialog.share.ShareBottomDialogFragment;
import com.fenlazo.ui.hearty.HeartyActivity;
import com.fenlazo.ui.poster.ElementManageFragment;
import com.fenlazo.ui.poster.PosterManageFragment;
import com.fenlazo.ui.poster.PosterWorksFragment;

import java.io.Serializable;
import java.util.HashMap;

public class UserFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    private ScrollView scrollView = null;
    private GridView worksGrid = null;
    private GridView toolsGrid = null;
    private ProfileHolder profileHeader = null;
    private AdBannerHolder adBanner = null;
    private ManageMenuHolder manageMenu = null;
    private MenuAdapter worksAdapter = null;
    private MenuAdapter toolsAdapter = null;
    /**
     * Created lazily by getActionHelper, so it is null until a tools action first needs it;
     * onDestroy releases it only in that case.
     */
    private CacheSettings actionHelper = null;

    private CacheSettings getActionHelper() {
        if (actionHelper == null) {
            actionHelper = new CacheSettings();
        }
        return actionHelper;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_user;
    }

    @Override
    public void initViews(View rootView) {
        scrollView = rootView.findViewById(R.id.scroll);
        profileHeader = new ProfileHolder(rootView);
        adBanner = new AdBannerHolder(rootView);
        // Passing this fragment as the listener sends manage-grid clicks into the same onItemClick
        // dispatch as the works and tools grids.
        manageMenu = new ManageMenuHolder(rootView, this);
        worksGrid = rootView.findViewById(R.id.id_grid_works_menu);
        toolsGrid = rootView.findViewById(R.id.id_grid_tools_menu);

        // Three columns lay the three works items out in a single row.
        worksGrid.setNumColumns(3);

        worksGrid.setOnItemClickListener(this);
        toolsGrid.setOnItemClickListener(this);
        rootView.findViewById(R.id.setting).setOnClickListener(this);
        profileHeader.nameText.setOnClickListener(this);

        // Paired with the unregister in onDestroyView; the two @Subscribe methods receive events
        // only between these calls.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    @Override
    public void onRestoreFailed() {
        profileHeader.bindInfo();
        adBanner.loadImage();
        // The third argument of each item is the key onItemClick compares against, so renaming a
        // key here requires changing the matching branch there.
        worksAdapter = MenuAdapter.ofArray(
                new IconMenuItem(R.string.string_my_words,
                        R.mipmap.ic_user_design, "user_design"),
                new IconMenuItem(R.string.string_draft,
                        R.mipmap.ic_user_drafts, "user_drafts"),
                new IconMenuItem(R.string.string_recycle,
                        R.mipmap.ic_user_recycle, "user_recycle")
        );
        toolsAdapter = MenuAdapter.ofArray(
                new TextMenuItem(R.string.string_clear_cache, R.string.icon_common_clear, "clear_cache")
                , new TextMenuItem(R.string.string_check_update, R.string.icon_common_upload, "check_update")
                , new TextMenuItem(R.string.string_app_help, R.string.icon_common_help, "help")
                , new TextMenuItem(R.string.string_app_feedback, R.string.icon_common_feedback, "feedback")
                , new TextMenuItem(R.string.string_about, R.string.icon_common_about, "about")
                , new TextMenuItem(R.string.string_app_evaluate, R.string.icon_common_recommend, "evaluate")
                , new TextMenuItem(R.string.string_app_share, R.string.icon_common_share, "share")
                , new TextMenuItem(R.string.string_setting_more, R.string.icon_common_setting, "setting_more")
        );
        worksGrid.setAdapter(worksAdapter);
        toolsGrid.setAdapter(toolsAdapter);
        // Shows or hides the manage grid based on the login state at this moment; later changes
        // arrive through the EventBus subscribers.
        manageMenu.refresh();
    }

    @Override
    public boolean applyState(Bundle state, HashMap<String, Serializable> data) {
        try {
            // A missing "y" entry unboxes null and throws, and a non-Integer value fails the cast;
            // the catch turns both into no restore.
            int y = (Integer) data.get("y");
            if (y != 0 && scrollView != null) {
                // Zero is the starting offset, so it is skipped; the scroll is posted to run after
                // the view's pending work rather than immediately.
                scrollView.post(() -> restoreScroll(y));
            }
        } catch (Exception e) {
            //ignore
        }
        return false;
    }

    private void restoreScroll(int y) {
        scrollView.setScrollY(y);
    }

    @Override
    public boolean collectState(Bundle state, HashMap<String, Serializable> data) {
        // Stored as an autoboxed Integer, the type applyState casts back to.
        data.put("y", scrollView.getScrollY());
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.setting) {
            SettingNavigator.openSetting(getContext(), v);
        } else if (v.getId() == R.id.name) {
            UserAuthorizeActivity.checkLoginOrStart(getContext(), null);
        }
    }

    @Override
    public void onDestroy() {
        // Each adapter and grid is checked for null because this can run before onRestoreFailed
        // has created the adapters or after a partial setup.
        if (actionHelper != null) {
            actionHelper.release();
        }
        if (worksAdapter != null) {
            worksAdapter.releaseInflater();
        }
        if (toolsAdapter != null) {
            toolsAdapter.releaseInflater();
        }
        if (worksGrid != null) {
            // Detaching the listener and adapter drops the grids' references to this fragment and
            // the adapters before the fields are cleared.
            worksGrid.setOnItemClickListener(null);
            worksGrid.setAdapter(null);
        }
        if (toolsGrid != null) {
            toolsGrid.setOnItemClickListener(null);
            toolsGrid.setAdapter(null);
        }
        toolsAdapter = null;
        worksAdapter = null;
        toolsGrid = null;
        worksGrid = null;
        actionHelper = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Unregistering with the view means no later token or rule event calls refresh on a holder
        // whose views belong to a destroyed layout.
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Adapter adapter = parent.getAdapter();
        // A null adapter or a non-MenuItem entry yields null and the click is ignored; rapid
        // repeat clicks are also dropped by the ClickFilter.
        MenuItem item = adapter != null && adapter.getItem(position) instanceof MenuItem ? (MenuItem) adapter.getItem(position) : null;
        if (item == null || CacheStore.getByClass(ClickFilter.class).isFastClick()) {
            return;
        }
        String name = item.getText();
        if ("user_design".equals(name)) {
            FragmentActivity activity = getActivity();
            // Unlike drafts and recycle, this branch adds its tab only while no tab named "works"
            // is shown, so repeated taps do not stack tabs.
            if (activity != null && activity instanceof FragmentTabHostActivity) {
                FragmentTabHostActivity host = ((FragmentTabHostActivity) activity);
                if (!host.isTabShown("works")) {
                    // The tab arguments come from SelectViewFragment.createArguments and are
                    // passed through CircularReveal.putBundleViewCenter together with the clicked
                    // view.
                    host.addTab(name, PosterWorksFragment.class, CircularReveal.putBundleViewCenter(SelectViewFragment.createArguments("works", true), view));
                }
            }
        } else if ("user_drafts".equals(name)) {
            openTab(name, PosterWorksFragment.class, CircularReveal.putBundleViewCenter(SelectViewFragment.createArguments("drafts", true), view));
        } else if ("user_recycle".equals(name)) {
            openTab(name, PosterWorksFragment.class, CircularReveal.putBundleViewCenter(SelectViewFragment.createArguments("recycle", true), view));
        } else if ("user_hearty".equals(name)) {
            HeartyActivity.start(getContext(), 0L, view);
        } else if ("check_update".equals(name)) {
            getActionHelper().checkVersion(getActivity());
        } else if ("clear_cache".equals(name)) {
            // getActionHelper creates the CacheSettings on first use, so these tool actions work
            // even though onRestoreFailed never creates it.
            getActionHelper().clearCache(null);
        } else if ("help".equals(name)) {
            getActionHelper().openFeedbackWithoutFlag(getContext());
        } else if ("feedback".equals(name)) {
            getActionHelper().openFeedback(getContext());
        } else if ("about".equals(name)) {
            SettingNavigator.openAbout(getContext(), view);
        } else if ("evaluate".equals(name)) {
            getActionHelper().showEvaluateDialog(getFragmentManager());
        } else if ("share".equals(name)) {
            DialogManager.getInstance().showWithManager(getFragmentManager(), ShareBottomDialogFragment.class, null);
        } else if ("setting_more".equals(name)) {
            SettingNavigator.openSetting(getContext(), view);
        } else if ("manage_edit_template".equals(name)) {
            // The edit and "all" variants open the same fragment class and differ only in the
            // storage key passed in the arguments.
            openTab(name, PosterManageFragment.class, CircularReveal.putBundleViewCenter(SelectViewFragment.createArguments("template_storage_10", true), view));
        } else if ("all_template_storage".equals(name)) {
            openTab(name, PosterManageFragment.class, CircularReveal.putBundleViewCenter(SelectViewFragment.createArguments("template_storage", true), view));
        } else if ("manage_edit_element".equals(name)) {
            openTab(name, ElementManageFragment.class, CircularReveal.putBundleViewCenter(SelectViewFragment.createArguments("element_storage_10", true), view));
        } else if ("all_element_storage".equals(name)) {
            openTab(name, ElementManageFragment.class, CircularReveal.putBundleViewCenter(SelectViewFragment.createArguments("element_storage", true), view));
        } else if ("poster_contribute_audit".equals(name)) {
            // The bean carries the "contribute" name, the localized audit title and the audit
            // endpoint path, plus fixed display options.
            DataViewBean dataViewBean = new DataViewBean(
                    "contribute",
                    getString(R.string.string_poster_contribute_audit),
                    "app/poster_contributions/audit",
                    new int[]{106},
                    true, true, true,
                    2,
                    true, "暂无更多海报", "我是有底线的哦", -1
            );
            // Concatenating with "" turns the name into a String, so a null name would arrive as
            // "null".
            CommonDataViewActivity.start(view.getContext(), "" + dataViewBean.getName(), dataViewBean);
        }
    }

    /**
     * Returns false and opens nothing when the host activity is not a FragmentTabHostActivity; the
     * callers ignore the result.
     */
    private boolean openTab(@NonNull String name, @NonNull Class<?> clazz, @Nullable Bundle args) {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof FragmentTabHostActivity) {
            ((FragmentTabHostActivity) activity).addTab(name, clazz, args);
            return true;
        } else {
            return false;
        }
    }

    @org.greenrobot.eventbus.Subscribe
    public void onUpdateUserAuthorizeStatus(UserTokenHolder authsStatus) {
        // A login or logout changes both visibility and rule checks, so the whole menu is rebuilt.
        manageMenu.refresh();
    }

    /** The rules arrive after the login's token event; the manage menu depends on them. */
    @org.greenrobot.eventbus.Subscribe
    public void onUpdateUserRule(cn.quavatro.core.bean.user.UserRule rule) {
        manageMenu.refresh();
    }

    /**
     * Binds only the app name and intro strings, not any data about the logged-in user.
     */
    public static class ProfileHolder {
        public TextView descText;
        public TextView nameText;
        public ImageView avatar;

        public ProfileHolder(View parent) {
            FrameLayout container = parent.findViewById(R.id.avatar_container);
            nameText = parent.findViewById(R.id.name);
            descText = parent.findViewById(R.id.desc);
        }

        public void bindInfo() {
            nameText.setText(R.string.app_name);
            descText.setText(R.string.app_intro_subtitle);
        }
    }

    public static class AdBannerHolder {
        public ImageView adImage;
        public ViewGroup container;

        public AdBannerHolder(View parent) {
            container = parent.findViewById(R.id.ad_container);
            // -1 and -2 are ViewGroup.LayoutParams MATCH_PARENT and WRAP_CONTENT, giving a
            // full-width view whose height follows its content; the last argument is 5dp converted
            // to pixels.
            adImage = App.getInstance2().getResourceCache().createView(container, -1, -2, 0.0F, DeviceUtils.dpToPx(5.0F));
            // Index 0 puts the image first among the container's children, so any children added
            // later draw above it in the FrameLayout.
            container.addView(adImage, 0, new FrameLayout.LayoutParams(-1, -2));
        }

        public void loadImage() {
            App.getInstance2().getResourceCache().load(adImage, Uri.parse("https://cdn.pixabay.com/photo/2016/03/07/10/32/color-1241879__340.jpg"), 5.0F, false);
        }
    }

    /**
     * Owns the manage grid and its container and rebuilds the item list from UserManager rule
     * checks on each refresh.
     */
    public static class ManageMenuHolder {
        private ViewGroup container;
        private GridView grid;
        private MenuAdapter adapter;

        public ManageMenuHolder(View parent, AdapterView.OnItemClickListener callback) {
            container = parent.findViewById(R.id.id_manage_menu_container);
            grid = container.findViewById(R.id.id_grid_manage_menu);
            grid.setOnItemClickListener(callback);
        }

        public void release() {
            if (adapter != null) {
                adapter.releaseInflater();
            }
            if (grid != null) {
                grid.setOnItemClickListener(null);
                grid.setAdapter(null);
            }
            adapter = null;
        }

        public void refresh() {
            // Guards against a layout that lacks the container or grid, so refresh then does
            // nothing and leaves visibility unchanged.
            if (container == null || grid == null) {
                return;
            }
            UserManager authMan = UserManager.getInstance();
            // The login state is the starting visibility, so a logged-out user gets a GONE
            // container and the previous adapter contents are left untouched.
            boolean visible = authMan.isLoggedIn();
            if (visible) {
                if (adapter == null) {
                    adapter = new MenuAdapter();
                }
                // Clearing first keeps refreshes idempotent: the token event followed by the rule
                // event rebuilds the list twice without duplicating items.
                adapter.getItems().clear();
                if (authMan.checkRule("app:poster_template:post")) {
                    adapter.getItems().add(new TextMenuItem(R.string.string_all_template_storage, R.string.icon_common_setting, "all_template_storage"));
                    adapter.getItems().add(new TextMenuItem(R.string.string_edit_template_storage, R.string.icon_common_setting, "manage_edit_template"));
                }
                if (authMan.checkRule("app:poster_contribute:post")) {
                    adapter.getItems().add(new TextMenuItem(R.string.string_poster_contribute_audit, R.string.icon_common_setting, "poster_contribute_audit"));
                }
                if (authMan.checkRule("app:poster_element:post")) {
                    adapter.getItems().add(new TextMenuItem(R.string.string_all_element_storage, R.string.icon_common_setting, "all_element_storage"));
                    adapter.getItems().add(new TextMenuItem(R.string.string_edit_element_storage, R.string.icon_common_setting, "manage_edit_element"));
                }
                // Setting the adapter again makes the grid reload the list that was changed in
                // place above.
                grid.setAdapter(adapter);
                // Example: logged in with only the contribute rule gives one item and a visible
                // container; logged in with no matching rule gives zero items and GONE.
                visible = adapter.getCount() > 0;
            }
            container.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
