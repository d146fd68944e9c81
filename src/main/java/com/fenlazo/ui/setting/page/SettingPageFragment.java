/*
 * Main system settings page: cache size and clearing, update check, version label, logout, links
 * to the push and about pages, two web documents and a qqun row. A CacheSettings helper is created
 * lazily, used for the size display, version check and clearing, and released in onDestroy.
 * Clearing reports back through ClearCacheCallback, which holds the fragment weakly and refreshes
 * the size label when a result arrives. onRestoreFailed refreshes the cache size, version label
 * and logout visibility.
 */
package com.fenlazo.ui.setting.page;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.cache3.CacheSettings;
import app.util.AlertHelper;
import app.core.AppContext;
import app.device.util.ClickFilter;
import app.cache.CacheStore;
import app.config.AppConfigs;
import app.update.UpdateHelper;
import app.update.model.UpdateInfo;
import app.data.user.UserManager;
import app.file.AppUtils;

import cn.quavatro.ui.FragmentHandlerActivity;

import com.fenlazo.R;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class SettingPageFragment extends FragmentHandlerActivity.HandlerFragment implements View.OnClickListener {

    private CacheSettings cacheManager;
    private TextView clearSizeView;
    private TextView logoutButton;

    /**
     * Lazily creates the helper. After onDestroy releases and nulls it, the next call builds a new
     * one.
     */
    private CacheSettings ensureCacheManager(){
        if (cacheManager == null){
            cacheManager = new CacheSettings();
        }
        return cacheManager;
    }

    private void refreshVersionInfo(){
        // With a cached update, the label shows the old-version message in the accent color.
        // Without one, it shows "V " plus the version name in translucent grey (#aa666666 is
        // ARGB). getView must be non-null here.
        UpdateInfo info = UpdateHelper.getCachedUpdate();
        TextView versionView = (TextView) getView().findViewById(R.id.id_clear_ver);
        if (info == null){
            versionView.setTextColor(Color.parseColor("#aa666666"));
        }else {
            versionView.setTextColor(getResources().getColor(R.color.colorAccent));
        }
        versionView.setText(
                info != null ? getString(R.string.string_msg_current_version_is_old) :
                        "V " + AppUtils.getVersionName(getContext(),null)
        );
    }

    @Override
    public void onRestoreFailed() {
        ensureCacheManager().showCacheSize(clearSizeView);
        refreshVersionInfo();
        // The logout button is visible only while a user is logged in.
        logoutButton.setVisibility(UserManager.getInstance().isLoggedIn() ? View.VISIBLE : View.GONE);
    }

    @Override
    public String getTitle() {
        return AppContext.getString(R.string.string_system_setting);
    }

    @Override
    public void initViews(View view) {

        logoutButton = view.findViewById(R.id.id_btn_logout);
        clearSizeView = view.findViewById(R.id.id_clear_size);

        // Each listed id must exist in the layout, because the findViewById results are
        // dereferenced directly.
        for (int id : new int[]{
                R.id.id_clear_cache,
                R.id.id_check_uppdate,
                R.id.id_push,
                R.id.id_about,
                R.id.id_privacy,
                R.id.id_user_agreement,
                R.id.id_qqqun,
                R.id.id_account,
                R.id.id_btn_logout,
        }){
            view.findViewById(id).setOnClickListener(this);
        }

        // Reuses the view parameter for the qqun row, which is hidden when the qqun config value
        // is empty.
        view = view.findViewById(R.id.id_qqqun);
        if (view != null){
            String qqun = AppConfigs.getParamsConfig().get("qqun","");
            view.setVisibility(TextUtils.isEmpty(qqun) ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {

        // Fast repeated clicks are dropped before any action runs.
        if (CacheStore.getByClass(ClickFilter.class).isFastClick()){
            return;
        }
        switch (v.getId()){
            case R.id.id_about:
                showHandlerActionNoTitle(AboutPageFragment.class.getName(), null, true);
                break;
            case R.id.id_btn_logout:
                // Hides the button right away rather than waiting for the next refresh.
                UserManager.getInstance().logout();
                logoutButton.setVisibility(View.GONE);
                break;
            case R.id.id_check_uppdate:
                ensureCacheManager().checkVersion(getActivity());
                break;
            case R.id.id_clear_cache:
                // Both ensureCacheManager calls return the same instance, since the first creates
                // it if needed. The callback gets this fragment so it can refresh the size label
                // later.
                ensureCacheManager().clearCache(
                        new ClearCacheCallback(
                                ensureCacheManager(),
                                R.string.string_msg_cache_clearing_completed,
                                0,
                                this
                        )
                );
                break;
            case R.id.id_privacy:
                showHandlerAction(
                        "web",
                        "https://legal.example/hybrid/scr/privacy.html",
                        getString(R.string.string_privacy_agreement),
                        true
                );
                break;
            case R.id.id_push:
                showHandlerActionNoTitle(PushPageFragment.class.getName(), null, true);
                break;
            case R.id.id_qqqun:
                String qqun = AppConfigs.getParamsConfig().get("qqun","");
                // The row may be hidden, but the value is read again here; an empty value shows a
                // warning instead of launching.
                if (TextUtils.isEmpty(qqun)){
                    AlertHelper.showWarningRes(getActivity(), R.string.string_msg_feedback_qqun_close,0);
                }else {
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(
                            "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + qqun
                    ));
                    // If no app handles the URI, startActivity throws and an error alert is shown
                    // instead.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        AlertHelper.showErrorRes(getActivity(), R.string.string_msg_add_qqun_error,0);
                    }
                }
                break;
            case R.id.id_user_agreement:
                showHandlerAction(
                        "web",
                        "https://legal.example/hybrid/scr/agreement.html",
                        getString(R.string.string_user_agreement),
                        true
                );
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.page_fragment_setting;
    }

    @Override
    public void onDestroy() {
        // Releases the helper and drops it, so a later access creates a fresh instance.
        if (cacheManager != null){
            cacheManager.release();
        }
        cacheManager = null;
        super.onDestroy();
    }

    @Override
    public boolean collectState(Bundle envBundle, HashMap<String, Serializable> envMaps) {
        return false;
    }

    @Override
    public boolean applyState(Bundle envBundle, HashMap<String, Serializable> envMaps) {
        return false;
    }

    /**
     * Observer for a cache clear. It holds the fragment through a WeakReference so the pending
     * operation does not keep it alive. The reference is null when no fragment is given.
     */
    public static class ClearCacheCallback extends CacheSettings.CacheClearObserver {
        private final WeakReference<SettingPageFragment> fragmentRef;

        public ClearCacheCallback(CacheSettings cacheManager, int msgId, int tipId, SettingPageFragment fragment) {
            super(cacheManager, msgId, tipId);
            fragmentRef = fragment == null ? null : new WeakReference<>(fragment);
        }

        @Override
        public void clearRef() {
            // Drops the fragment before the superclass cleanup, so any later onNext skips the
            // label refresh.
            if (fragmentRef != null){
                fragmentRef.clear();
            }
            super.clearRef();
        }

        @Override
        public void onNext(@io.reactivex.annotations.NonNull Boolean aBoolean) {

            // The fragment may be collected or the reference cleared by clearRef; then only the
            // superclass handling runs.
            SettingPageFragment fragment = fragmentRef == null ? null : fragmentRef.get();
            if (fragment != null){
                // Recomputes the size into the label before the superclass handles the result.
                getCacheManager(fragment).showCacheSize(getClearSizeView(fragment));
            }
            super.onNext(aBoolean);
        }
    }

    /**
     * Static accessors used by ClearCacheCallback. getCacheManager goes through
     * ensureCacheManager, so it may create a new helper after onDestroy.
     */
    public static CacheSettings getCacheManager(SettingPageFragment fragment) {
        return fragment.ensureCacheManager();
    }

    public static TextView getClearSizeView(SettingPageFragment fragment) {
        return fragment.clearSizeView;
    }

}
