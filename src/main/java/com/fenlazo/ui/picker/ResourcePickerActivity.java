/*
 * Runs a tabbed screen that picks a resource and returns it to the caller as an activity result.
 * The static launchers put the "type" and "param" extras, canInit reads them back, and
 * onRestoreFailed builds ViewPager pages for that type on the views found in initViews. For
 * "image", PickerPagerAdapter gives each PickerFragment this activity as its callback, so a pick
 * arrives in accept. accept turns down VIP items, loads URI-backed resources through a cache
 * chosen by resource type while a loading page shows, and PickResultCallback adds a width/height
 * ratio before finishing with RESULT_OK.
 */
package com.fenlazo.ui.picker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.quavatro.core.app.base.BaseActivity;
import cn.quavatro.core.bean.view.DataViewBean;

import com.fenlazo.R;
import com.fenlazo.module.widget.NavigationTabStrip;
import com.fenlazo.ui.picker.fragment.AlbumPickerFragment;
import com.fenlazo.ui.picker.fragment.DataViewMultiplePickerFragment;
import com.fenlazo.ui.picker.fragment.GalleryPickerFragment;
import com.fenlazo.ui.picker.fragment.PickerFragment;

import app.core.AppContext;
import app.data.ValueCallback2;
import app.net.observer.WeakRefObserver;
import app.widget.view.ViewContainer;
import app.ui.status.StatusPage;
import app.layer.Layer;
import app.shape.PathFrame;
import app.shape.ScalablePath;
import app.registry.ComponentRegistry;
import app.cache.resource.impl.LayerCache;
import app.cache.resource.impl.RawCache;
import app.cache.resource.impl.UriCache;
import app.kit.ui.picker.resource.bean.PickedResource;
import app.util.AlertHelper;

import io.reactivex.Observable;


import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Listens for the close button and receives picked resources through accept.
 */
public class ResourcePickerActivity extends BaseActivity implements View.OnClickListener, ValueCallback2<PickedResource> {

    /*请求码定义
     */
    public static final int REQUEST_CODE_DEFAULT = 1001;
    public static final int REQUEST_CODE_SECOND = 1002;
    public static final int REQUEST_CODE_THIRD = 1005;

    /*打开选取界面的入口
     * @参数  activity
     * @参数  type 要选取的资源类型
     * @参数  param 应用于要选取的资源的可用参数，一般需要和选取的类型相关
     */
    public static void launchFromActivity(Activity activity, String type, String param) {
        // Convenience launchers always use REQUEST_CODE_DEFAULT, so callers that need to tell
        // picks apart must use the ForResult variants.
        launchFromActivityForResult(activity, type, param, REQUEST_CODE_DEFAULT);
    }
    public static void launchFromActivityForResult(Activity activity, String type, String param, int requestCode) {
        // A null caller or empty type starts nothing, matching canInit, which refuses to
        // initialise without a type.
        if(activity == null || TextUtils.isEmpty(type)) {
            return;
        }
        Intent intent = new Intent(activity, ResourcePickerActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("param", param);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade);
    }


    public static void launchFromFragment(Fragment fragment, String type, String param) {
        launchFromFragmentForResult(fragment, type, param, REQUEST_CODE_DEFAULT);
    }
    public static void launchFromFragmentForResult(Fragment fragment, String type, String param, int requestCode) {
        if(fragment == null || TextUtils.isEmpty(type)) {
            return;
        }
        // Starting through the fragment sends the result to that fragment's onActivityResult
        // rather than only to its host activity.
        Intent intent = new Intent(fragment.getContext(), ResourcePickerActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("param", param);
        fragment.startActivityForResult(intent, requestCode);
        // The host activity can be null once the fragment is detached, and then the transition is
        // skipped.
        Activity activity = fragment.getActivity();
        if(activity != null) {
            activity.overridePendingTransition(R.anim.app_fade_in, R.anim.app_fade);
        }
    }

    /**
     * Assigned in initViews and cleared in onDestroy, so later callers such as setLoading must
     * check for null.
     */
    public NavigationTabStrip tabStrip;
    public ViewPager viewPager;
    public ViewContainer statusLayout;
    /*说明
     * @解释        选取的资源类型
     */
    private String mediaType;
    /*说明
     * @解释        用于选取的资源的参数，目前需要和选取类型配合
     */
    private String extraParam;

    @Override
    public int getLayoutId() {
        return R.layout.activity_resource_picker;
    }



    @Override
    public void onRestoreFailed() {
        // When the type matches neither branch the adapter stays null and the pager shows no
        // pages.
        List<FragmentPageItem> pageItems;
        FragmentTabAdapter adapter = null;
        if("multiple_image".equals(mediaType)) {
            tabStrip.setTitles(new String[]{"Unsplash", "Pexels"});
            pageItems = new ArrayList<>();
            Bundle bundle = new Bundle();
            bundle.putString("search", getString(R.string.string_search_unsplash_image));
            // Each page gets a "search" hint and a serialised DataViewBean; the two pages differ
            // only in source id, title and query.
            bundle.putSerializable("data", new DataViewBean("unsplash", "Unsplash", "app/resources/photo?g=unsplash&limit=36"
                    , new int[]{81}, false, true, true
                    , 3, true, "404", "我是有底线的哦", 600));
            pageItems.add(new FragmentPageItem(DataViewMultiplePickerFragment.class, bundle));
            bundle = new Bundle();
            bundle.putString("search", getString(R.string.string_search_pexels_image));
            bundle.putSerializable("data", new DataViewBean("pexels", "Pexels", "app/resources/photo?g=pexels&limit=36"
                    , new int[]{81}, false, true, true
                    , 3, true, "404", "我是有底线的哦", 600));
            pageItems.add(new FragmentPageItem(DataViewMultiplePickerFragment.class, bundle));
            adapter = new FragmentTabAdapter(getSupportFragmentManager(), pageItems);
        } else if("image".equals(mediaType)) {
            tabStrip.setTitles(getResources().getStringArray(R.array.new_image_layer));
            pageItems = new ArrayList<>();
            pageItems.add(new FragmentPageItem(AlbumPickerFragment.class, null));
            pageItems.add(new FragmentPageItem(GalleryPickerFragment.class, null));
            // Only this branch wires picks back to accept, by passing the activity to
            // PickerPagerAdapter.
            adapter = new PickerPagerAdapter(getSupportFragmentManager(), pageItems, this);
        }
        viewPager.setAdapter(adapter);
        // "gallery" asks for the second page, GalleryPickerFragment; the pager needs its adapter first.
        if("image".equals(mediaType) && "gallery".equals(extraParam)) {
            viewPager.setCurrentItem(1, false);
        }
        // Bound last, once the adapter and the starting page are already in place.
        tabStrip.setViewPager(viewPager);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs for every finish, including those from accept and PickResultCallback, so each exit
        // fades.
        overridePendingTransition(R.anim.fade, R.anim.fade_out);
    }

    @Override
    public void onClick(View v) {
        /*点击了关闭按钮*/
        if(v.getId() == R.id.close) {
            // Closing returns no data intent, only RESULT_CANCELED.
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // Both views come from initViews, so a non-null pager implies the tab strip was set too;
        // clearing the adapter and listener first releases the fragments and the strip before the
        // references are dropped.
        if(viewPager != null) {
            viewPager.setAdapter(null);
            viewPager.removeOnPageChangeListener(tabStrip);
            tabStrip.release();
        }
        viewPager = null;
        tabStrip = null;
        if(statusLayout != null) {
            statusLayout.release();
        }
        statusLayout = null;
        super.onDestroy();
    }

    @Override
    public void initViews() {
        findViewById(R.id.close).setOnClickListener(this);
        tabStrip = findViewById(R.id.tab);
        viewPager = findViewById(R.id.viewPager);
        statusLayout = findViewById(R.id.statusLayout);
        // setLoading selects this page by its name "loading" and hides it again by selecting an
        // empty name.
        statusLayout.addPage("loading", StatusPage.createSimple("loading", getResources().getColor(R.color.windowBackground)));
    }

    @Override
    public boolean collectState(Bundle bundle, HashMap<String, Serializable> hashMap) {
        return false;
    }

    @Override
    public boolean applyState(Bundle bundle, HashMap<String, Serializable> hashMap) {
        return false;
    }

    @Override
    public boolean canInit(Bundle bundle) {
        // Fills mediaType and extraParam for onRestoreFailed and accept; an empty type makes
        // initialisation fail.
        Intent intent = getIntent();
        if(intent == null) {
            return false;
        }

        mediaType = intent.getStringExtra("type");
        extraParam = intent.getStringExtra("param");
        return !TextUtils.isEmpty(mediaType);
    }

    @Override
    public void accept(PickedResource value) {
        // VIP picks only show a warning, and the picker stays open with no result set.
        if(value != null && value.isVip()) {
            /*暂不支持选择vip资源*/
            AlertHelper.showWarningRes(this, R.string.string_msg_error_update_ver, 0);
            return;
        }

        // The result repeats the launch extras; "rt" holds the resource type, or -1 for a null
        // pick, and "ratio" stays 0f unless a loaded result gives dimensions.
        Intent intent = new Intent();
        intent.putExtra("type", this.mediaType);
        intent.putExtra("param", this.extraParam);
        intent.putExtra("rt", value == null ? -1 : value.getType());
        intent.putExtra("data", value);
        intent.putExtra("ratio", 0f);

        /*为空则直接返回*/
        if(value == null) {
            setResult(Activity.RESULT_OK, intent);
            finish();
            return;
        }

        Observable<?> result = null;
        // Type 1 loads through UriCache, types 2 and 3 through RawCache and type 4 through
        // LayerCache; any other type or an empty URI leaves result null and returns at once with
        // ratio 0f.
        switch (value.getType()) {
            case 1:
                if(!TextUtils.isEmpty(value.getUri())) {
                    result = ComponentRegistry.get(UriCache.class).loadAsync(value.getUri());
                }
                break;
            case 2:
            case 3:
                if(!TextUtils.isEmpty(value.getUri())) {
                    result = ComponentRegistry.get(RawCache.class).loadAsync(value.getUri());
                }
                break;
            case 4:
                if(!TextUtils.isEmpty(value.getUri())) {
                    result = ComponentRegistry.get(LayerCache.class).loadAsync(value.getUri());
                }
                break;
        }

        if(result != null) {
            // The loading page covers the screen until PickResultCallback finishes the activity.
            setLoading(true);
            // The observer holds the activity only weakly, so a load still running does not keep a
            // destroyed activity alive.
            result.subscribe(new PickResultCallback(this, intent));
        } else {
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    public void setLoading(boolean loading) {
        if(this.statusLayout != null) {
            this.statusLayout.selectPage(loading ? "loading" : "");
        }
    }

    /**
     * Completes the pick once the cache load reports back, writing a ratio into the shared result
     * intent when the loaded object has dimensions.
     */
    public static class PickResultCallback extends WeakRefObserver<ResourcePickerActivity, Object> {

        private final Intent resultIntent;
        public PickResultCallback(ResourcePickerActivity target, Intent resultIntent) {
            super(target);
            this.resultIntent = resultIntent;
        }

        @Override
        public void onRefError(@io.reactivex.annotations.NonNull ResourcePickerActivity target, Throwable error) {
            // A failed load still finishes with RESULT_OK and the intent as built, so the caller
            // sees ratio 0f.
            target.setResult(Activity.RESULT_OK, resultIntent);
            target.finish();
        }

        @Override
        public void onRefNext(@io.reactivex.annotations.NonNull ResourcePickerActivity target, Object result) {
            if(result instanceof PathFrame) {
                PathFrame frame = (PathFrame) result;
                // Multiplying by 1f forces float division: a 1920x1080 frame gives about 1.778,
                // where integer division would give 1. A zero height gives Infinity or NaN instead
                // of throwing.
                resultIntent.putExtra("ratio", 1f * frame.getWidth() / frame.getHeight());
            } else if(result instanceof ScalablePath) {
                ScalablePath path = (ScalablePath) result;
                resultIntent.putExtra("ratio", 1f * path.getWidth() / path.getHeight());
            } else if(result instanceof Layer) {
                Layer item = (Layer) result;
                resultIntent.putExtra("ratio", 1f * item.getW() / item.getH());
            } else if(result instanceof Uri && resultIntent.getIntExtra("rt", -1) == 1) {
                InputStream fis = null;
                try {
                    fis = AppContext.getContext().getContentResolver().openInputStream( (Uri) result);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Only the header is decoded to read the size, so no pixel memory is
                    // allocated. If decoding fails both sizes are -1, and the ratio comes out as
                    // 1.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream (fis, null, options);
                    resultIntent.putExtra("ratio", 1f * options.outWidth / options.outHeight);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if(fis != null) {
                            fis.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Every branch ends here, including results of unknown kinds, which keep ratio 0f.
            target.setResult(Activity.RESULT_OK, resultIntent);
            target.finish();
        }
    }

    /**
     * Holds a fragment class and its arguments so that the adapter can create the page when the
     * pager asks for it.
     */
    public static class FragmentPageItem {
        public Class<? extends Fragment> fragmentClass;
        public Bundle arguments;

        public FragmentPageItem(Class<? extends Fragment> fragmentClass, Bundle arguments) {
            this.fragmentClass = fragmentClass;
            this.arguments = arguments;
        }
    }

    public static class FragmentTabAdapter extends FragmentPagerAdapter {

        private List<FragmentPageItem> items;
        public FragmentTabAdapter(@NonNull FragmentManager fm, List<FragmentPageItem> items) {
            // Only the visible page is resumed; the other pages stay at most started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.items = null == items ? new ArrayList<FragmentPageItem>() : items;
        }

        /**
         * Creates the page by reflection, so each page class needs a public no-argument
         * constructor. If creation fails it returns null.
         */
        public Fragment createFragment(FragmentPageItem item) {
            Fragment fragment = null;
            try {
                /*创建对应的fragment*/
                fragment = item.fragmentClass.newInstance();
                fragment.setArguments(item.arguments);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
            /*返回生成的fragment*/
            return fragment;
        }

        @Override
        @NonNull
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when the fragment manager holds no fragment for
            // the position, so fragments restored by the manager skip it.
            return createFragment(items.get(position));
        }

        @Override
        public int getCount() {
            return null == items ? 0 : items.size();
        }
    }

    public static class PickerPagerAdapter extends FragmentTabAdapter {

        /**
         * Held weakly so the retained adapter does not keep the activity alive; get() can then
         * return null.
         */
        private WeakReference<ValueCallback2<PickedResource>> callbackRef;
        public PickerPagerAdapter(@NonNull FragmentManager fm, List<FragmentPageItem> items, ValueCallback2<PickedResource> callback) {
            super(fm, items);
            this.callbackRef = new WeakReference<>(callback);
        }

        @Override
        @NonNull
        public Fragment getItem(int position) {
            // Picks from any PickerFragment page are sent to the callback, here the activity's
            // accept.
            Fragment fragment = super.getItem(position);
            // The instanceof test already rules out null. Fragments reused by the manager never
            // pass through here, so only newly created pages get the callback.
            if(null != fragment && fragment instanceof PickerFragment) {
                ((PickerFragment) fragment).setCallback(callbackRef.get());
            }
            return fragment;
        }
    }

}
