/*
 * Full-screen activity that shows the image described by a CropConfig extra in an ImageCropView,
 * with a rotation seek bar, and returns the edited CropConfig as its result. The launch helpers
 * put "flag" and "data" extras and start it for a result with fade transitions. The result intent
 * echoes the flag and carries the new config under "data". A uri made only of digits is resolved
 * asynchronously through UriCache by a UriLoader, which is released on reload and on destroy. Any
 * load failure ends with RESULT_CANCELED.
 */
package com.fenlazo.ui.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cn.quavatro.core.app.base.BaseActivity;

import com.fenlazo.R;
import com.fenlazo.module.widget.DegreeSeekBar;

import app.core.AppContext;
import app.cache.CacheStore;
import app.device.util.ClickFilter;
import app.registry.ComponentRegistry;
import app.registry.WeakObserver;
import app.cache.resource.impl.UriCache;

import io.reactivex.android.schedulers.AndroidSchedulers;


import java.io.Serializable;
import java.util.HashMap;

public class ImageCropActivity extends BaseActivity implements View.OnClickListener, DegreeSeekBar.ScrollingListener {
    /**
     * Request code used by the launch helpers that do not take one.
     */
    public static final int requestCode = 3245;
    private DegreeSeekBar rotateSeekBar;
    private ImageCropView cropView;
    private String flag;
    private UriLoader loader;

    /**
     * Receives the resolved Uri on the main thread, as loadFromIntent subscribes, and applies the
     * stored config; if that fails the activity cancels and finishes.
     */
    public static class UriLoader extends WeakObserver<Uri, ImageCropActivity> {
        public final ImageCropView.CropConfig cropInfo;

        public UriLoader(ImageCropActivity owner, ImageCropView.CropConfig crop) {
            super(owner);
            this.cropInfo = crop;
        }

        @Override
        public void onValue(@io.reactivex.annotations.NonNull ImageCropActivity owner, Uri value) {
            if (!owner.applyCropData(this.cropInfo, value.toString())) {
                owner.setResult(Activity.RESULT_CANCELED);
                owner.finish();
            }
        }
    }

    /**
     * Succeeds only when the crop view exists and accepts the image. The seek bar then shows the
     * config's rotation truncated to an int, so 45.7 becomes 45.
     */
    private boolean applyCropData(ImageCropView.CropConfig data, String uri) {
        if (cropView != null && cropView.loadImage(data, uri)) {
            if (rotateSeekBar != null) {
                rotateSeekBar.setCurrentDegrees((int) data.rotate);
            }
            return true;
        }
        return false;
    }

    public static void start(Activity activity, ImageCropView.CropConfig data) {
        // Launches with an empty flag and the default request code.
        startForResult(activity, "", data, requestCode);
    }

    public static void startWithFlag(Activity activity, String flag, ImageCropView.CropConfig data) {
        startForResult(activity, flag, data, requestCode);
    }

    public static void startForResult(Activity activity, String flag, ImageCropView.CropConfig data, int requestCode) {
        // A null activity silently launches nothing.
        if (activity == null) return;
        Intent intent = new Intent(activity, ImageCropActivity.class);
        intent.putExtra("flag", flag);
        intent.putExtra("data", data);
        activity.startActivityForResult(intent, requestCode);
        //设置过渡动画效果，关闭默认的系统动画
        activity.overridePendingTransition(R.anim.app_fade_in, R.anim.app_fade);
    }

    public static void startFromFragment(Fragment fragment, String flag, ImageCropView.CropConfig data) {
        startFromFragmentForResult(fragment, flag, data, requestCode);
    }

    public static void startFromFragmentForResult(Fragment fragment, String flag, ImageCropView.CropConfig data, int requestCode) {
        // A null fragment silently launches nothing.
        if (fragment == null) return;
        Intent intent = new Intent(fragment.getContext(), ImageCropActivity.class);
        intent.putExtra("flag", flag);
        intent.putExtra("data", data);
        fragment.startActivityForResult(intent, requestCode);
        //设置过渡动画效果，关闭默认的系统动画
        if (fragment.getActivity() != null) {
            fragment.getActivity().overridePendingTransition(R.anim.app_fade_in, R.anim.app_fade);
        }
    }

    private boolean loadFromIntent(Intent intent) {
        // Any loader from an earlier intent is released and dropped before the new intent is read.
        if (this.loader != null) {
            this.loader.release();
            this.loader = null;
        }
        // With a null intent, the previous flag is kept.
        if (intent != null) {
            this.flag = intent.getStringExtra("flag");
        }
        ImageCropView.CropConfig cropInfo = null;
        try {
            // A missing, unreadable or wrong-typed extra leaves cropInfo null, so the method
            // returns false.
            cropInfo = (ImageCropView.CropConfig) (intent != null ? intent.getSerializableExtra("data") : null);
        } catch (Exception e) {
            // unreadable extra is treated as missing
        }
        if (cropView != null && cropInfo != null && cropInfo.isValid()) {
            // An all-digit uri is treated as a file id. True is returned at once, and a failed
            // load is handled later in UriLoader.onValue.
            if (TextUtils.isDigitsOnly(cropInfo.uri)) {
                // 是文件ID，尝试读取uri
                this.loader = new UriLoader(this, cropInfo);
                ComponentRegistry.get(UriCache.class)
                        .loadAsync(cropInfo.uri)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this.loader);
                return true;
            }
            // Any other uri is loaded synchronously, with loadImage given a null uri argument.
            return applyCropData(cropInfo, null);
        }
        return false;
    }

    @Override
    public void finish() {
        // The fade-out transition is set after finish so it replaces the default exit animation.
        super.finish();
        //设置过渡动画效果，关闭默认的系统动画
        overridePendingTransition(R.anim.app_fade, R.anim.app_fade_out);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_image_crop;
    }

    public void initPresenter() {

    }

    @Override
    public void onRestoreFailed() {

    }

    @Override
    public void initViews() {
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);
        this.cropView = findViewById(R.id.crop_view);
        this.rotateSeekBar = findViewById(R.id.degree_seek_bar);
        // Range and start value are set before the intent loads, so applyCropData can move the bar
        // to the stored rotation.
        this.rotateSeekBar.setDegreeRange(-180, 180);
        this.rotateSeekBar.setCurrentDegrees(0);
        this.rotateSeekBar.setScrollingListener(this);

        // If the first load fails, the activity cancels and closes immediately.
        if (!loadFromIntent(getIntent())) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    public void onLoadData() {

    }

    public void onDataLoaded() {

    }

    @Override
    public void onDegreeChanged(int currentDegrees) {
        if (this.cropView != null) {
            // Seek bar degrees are passed directly to the crop view as the bitmap rotation.
            this.cropView.setBitmapRotation(currentDegrees);
        }
    }

    @Override
    public void onClick(View view) {
        // Fast repeat clicks are ignored.
        if (CacheStore.getByClass(ClickFilter.class).isFastClick()) return;

        int id = view.getId();
        if (id == R.id.back) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else if (id == R.id.submit) {
            ImageCropView.CropConfig data = cropView.buildCropConfig();
            // A null config means cropping failed; a toast is shown and the activity stays open.
            if (data == null) {
                Toast.makeText(AppContext.getContext(), "图片裁剪失败!", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent();
            // A null flag is returned as "", so the result always carries a non-null flag extra.
            intent.putExtra("flag", this.flag == null ? "" : this.flag);
            intent.putExtra("data", data);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public boolean collectState(Bundle outState, HashMap<String, Serializable> deliver) {
        // This activity saves no state; both state methods return false.
        return false;
    }

    @Override
    public boolean applyState(Bundle state, HashMap<String, Serializable> deliver) {
        return false;
    }

    @Override
    public void onDestroy() {
        // A pending UriCache lookup's observer is released before the activity is torn down.
        if (this.loader != null) {
            this.loader.release();
        }
        this.loader = null;
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent. The load result is ignored here, so
        // unlike initViews a failed reload does not close the activity.
        setIntent(intent);
        loadFromIntent(getIntent());
    }
}
