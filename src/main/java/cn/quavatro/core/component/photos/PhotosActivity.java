/*
 * Pages through a list of image URLs in a ViewPager, with a "current / total" counter and a
 * download button for the visible page. start() passes the URL to open first as icon and the whole
 * list as icons. canInit accepts the launch only when that list is not empty. The pages are filled
 * either by applyState from saved state or by onRestoreFailed from the parsed intent, and
 * onNewIntent replaces them. initViews creates the adapter and onDestroy releases it, so the other
 * methods check for null first.
 */
package cn.quavatro.core.component.photos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cn.quavatro.core.R;
import cn.quavatro.core.app.base.BaseActivity;
import cn.quavatro.core.module.download.DownloadService;

import app.cache.CacheStore;
import app.device.util.ClickFilter;
import app.device.util.StatusBarStyle;
import app.download.DownloadItem;
import app.ui.image.ImagePagerAdapter;
import app.ui.image.SaveImageListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * INFO: 独立大图展示界面。
 */
public class PhotosActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private TextView downloadButton;
    private TextView numberText;
    private ViewPager viewPager;
    private ImagePagerAdapter adapter;

    private ArrayList<String> icons;
    private String currentIcon;

    private void updatePageNumber() {
        if (numberText == null || viewPager == null || adapter == null) {
            return;
        }

        // The addition runs before the string is joined: item 0 of 5 pages prints 1 / 5.
        numberText.setText(viewPager.getCurrentItem() + 1 + " / " + adapter.getCount());

    }

    public static void start(Context context, String icon, ArrayList<String> icons) {
        if (TextUtils.isEmpty(icon)) {
            return;
        }

        if (context == null) {
            return;
        }

        boolean st = (context instanceof Activity);

        Intent intent = new Intent(context, PhotosActivity.class);
        intent.putExtra("icon", icon);
        // A null list is allowed here, but then canInit refuses the launch.
        intent.putStringArrayListExtra("icons", icons);
        if (!st) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        if (st) {
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_photos_view;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public boolean collectState(Bundle outSavedInstanceState, HashMap<String, Serializable> saveInstanceState) {

        // Nothing is saved while the list is empty or the pager is gone; otherwise the list and
        // the current index are stored for applyState.
        if (icons == null || icons.size() < 1 || viewPager == null) {
            return false;
        }

        saveInstanceState.put("icons", icons);
        saveInstanceState.put("current", viewPager.getCurrentItem());
        return true;
    }

    @Override
    public void onClick(View v) {
        String url = null;
        try {
            // Read before the fast-click check; any failure, such as a null adapter after
            // onDestroy, leaves url null and the tap does nothing.
            url = adapter.getItem(viewPager.getCurrentItem());
        }catch (Exception e){}
        if (CacheStore.getByClass(ClickFilter.class).isFastClick()) {
            return;
        }

        if (downloadButton != null && !TextUtils.isEmpty(url)) {
            // Disabling the button blocks repeat taps; the button is passed to SaveImageListener
            // along with the request.
            downloadButton.setEnabled(false);
            DownloadService.enqueue(this, new DownloadItem(2, url), new SaveImageListener(downloadButton));
        }
    }

    @Override
    public void onDestroy() {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
            viewPager.setAdapter(null);
        }
        if (adapter != null) {
            adapter.clearAll();
        }
        // Once these fields are null, the null checks in the other methods turn late calls into
        // no-ops.
        adapter = null;
        viewPager = null;
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // parseIntent overwrites currentIcon and icons even when it returns false for an empty
        // list.
        if (!parseIntent(intent)) {
            return;
        }

        if (adapter == null || adapter.getItems() == null || icons == null) {
            return;
        }
        adapter.getItems().clear();
        adapter.getItems().addAll(icons);
        adapter.notifyDataSetChanged();
        // Example: icons [a, b, c] with icon b gives index 1 and the counter 2 / 3; an icon not in
        // the list gives -1, which falls back to 0.
        int index = icons.indexOf(currentIcon);
        if (index < 0) {
            index = 0;
        }
        viewPager.setCurrentItem(index, false);
        // Called directly because ViewPager reports onPageSelected only when the index actually
        // changes.
        updatePageNumber();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        updatePageNumber();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void setupStatusBar(StatusBarStyle statusBarStyle) {
        statusBarStyle.clearStatusBarColor(getWindow());
        statusBarStyle.setStatusBarDarkIcon(getWindow(), false);
        statusBarStyle.setNavigationBarColor(getWindow(), Color.BLACK);
        statusBarStyle.setNavigationBarDarkIcon(getWindow(), false);
    }

    @Override
    public void initViews() {
        numberText = findViewById(R.id.num);
        downloadButton = findViewById(R.id.download);
        viewPager = findViewById(R.id.viewPager);

        downloadButton.setOnClickListener(this);
        viewPager.addOnPageChangeListener(this);
        adapter = new ImagePagerAdapter();
        viewPager.setAdapter(adapter);
    }

    @Override
    public boolean applyState(Bundle savedInstanceState, HashMap<String, Serializable> restoreInstanceState) {
        if (viewPager == null || adapter == null) {
            return false;
        }

        int current = 0;

        try {
            icons = (ArrayList<String>) restoreInstanceState.get("icons");
            // If current is missing, unboxing null throws; the catch keeps current at 0, and the
            // icons already read stay.
            current = (Integer) restoreInstanceState.get("current");
        } catch (Exception e) {
        }

        // A missing or empty list returns false without touching the adapter.
        if (icons == null || icons.size() < 1) {
            return false;
        }

        adapter.getItems().addAll(icons);
        adapter.notifyDataSetChanged();

        if (current < 0) {
            current = 0;
        }
        viewPager.setCurrentItem(current, false);
        updatePageNumber();
        return true;
    }

    @Override
    public boolean canInit(Bundle savedInstanceState) {
        // The launch needs an icons list that is not empty; currentIcon may be null.
        return parseIntent(getIntent());
    }

    public boolean parseIntent(Intent intent) {
        if (intent == null) {
            return false;
        }

        currentIcon = intent.getStringExtra("icon");
        icons=intent.getStringArrayListExtra("icons");
        return icons != null && icons.size() > 0;
    }

    @Override
    public void onRestoreFailed() {
        if (adapter == null || viewPager == null) {
            return;
        }

        // Builds the pages from the icons and currentIcon parsed from the intent; an icon not in
        // the list opens page 0.
        adapter.getItems().addAll(icons);
        adapter.notifyDataSetChanged();
        int index = icons.indexOf(currentIcon);
        if (index < 0) {
            index = 0;
        }
        viewPager.setCurrentItem(index, false);
        updatePageNumber();
    }

}
