/*
 * Displays one image from a URL. start() puts the URL in the intent. When launched from an
 * Activity on Lollipop or later with a shared view, it also adds that view's width and height and
 * opens the page with a shared-element transition; other launches use a fade or no animation.
 * canInit takes the image container from the application's resource cache and turns the extras
 * into an ImageBean. initLayout then inserts the container's view, loads the image and enables the
 * shared transition only when both sizes are positive. The download button queues the image for
 * saving, and the container's close callback finishes the page.
 */
package cn.quavatro.core.component.photos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.transition.AutoTransition;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import cn.quavatro.core.BaseApplication;
import cn.quavatro.core.R;
import cn.quavatro.core.app.base.BaseActivity;
import cn.quavatro.core.bean.common.ImageBean;
import cn.quavatro.core.module.download.DownloadService;

import app.cache.CacheStore;
import app.device.util.ClickFilter;
import app.device.util.StatusBarStyle;
import app.download.DownloadItem;
import app.image.ViewContainer;
import app.ui.image.SaveImageListener;

import java.io.Serializable;
import java.util.HashMap;

/**
 * INFO: 独立大图展示界面。
 */
public class PhotoActivity extends BaseActivity implements View.OnClickListener, ViewContainer.CloseListener {
    /**
     * Set on both the caller's view and this page's image view; a shared transition only pairs
     * views with the same name.
     */
    public static final String TRANSITION_NAME = "SHARED_ICON";


    private ImageBean imageBean;
    private ViewContainer photoView;
    private TextView downloadButton;

    private static void startWithTransition(Activity activity, View sharedView, Intent intent) {
        ViewCompat.setTransitionName(sharedView, TRANSITION_NAME);
        Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, sharedView, TRANSITION_NAME).toBundle();
        ContextCompat.startActivity(activity, intent, bundle);
    }

    public static void start(Context context, View sharedView, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        if (context == null) {
            return;
        }

        boolean st = (context instanceof Activity);

        Intent intent = new Intent(context, PhotoActivity.class);
        intent.putExtra("url", url);
        if (!st) {
            // A non-Activity context has no task to start into, so Android requires
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && st && sharedView != null) {
            // Only this path sends sizes; other launches let w and h default to -1 in parseIntent,
            // which later skips the transition.
            intent.putExtra("w", sharedView.getWidth());
            intent.putExtra("h", sharedView.getHeight());
            startWithTransition((Activity) context, sharedView, intent);
        } else if (st) {
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else {
            context.startActivity(intent);
        }
    }

    public static void start(Context context, String url) {
        start(context, null, url);
    }

    private ImageBean parseIntent(Intent intent) {
        if (intent == null) {
            return null;
        }

        // Missing w or h extras become -1; a bean that fails isValid yields null, so canInit
        // returns false.
        ImageBean image = new ImageBean(intent.getStringExtra("url"), intent.getIntExtra("w", -1), intent.getIntExtra("h", -1));

        return image.isValid() ? image : null;
    }

    private void setupSharedElementTransition() {
        try {
            // requestFeature throws once window content is set; the catch then leaves the page
            // without these transitions.
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AutoTransition transition = new AutoTransition();
                getWindow().setSharedElementEnterTransition(transition);
                getWindow().setSharedElementExitTransition(transition);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_photo_view;
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the fade when the page closes as well as when it opens.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onClick(View v) {
        if (CacheStore.getByClass(ClickFilter.class).isFastClick()) {
            return;
        }

        if (imageBean == null || downloadButton == null) {
            return;
        }

        downloadButton.setEnabled(false);
        // Disabling the button blocks repeat taps; the button is handed to SaveImageListener along
        // with the request.
        DownloadService.enqueue(this, new DownloadItem(2, imageBean.getIcon()), new SaveImageListener(downloadButton));
    }

    @Override
    public void onClose() {
        finish();
    }


    @Override
    public void initLayout() {
        super.initLayout();

        // canInit fills both fields; without them nothing is added to the frame.
        if (photoView == null || imageBean == null) {
            return;
        }

        photoView.setListener(PhotoActivity.this);
        ViewGroup parent = findViewById(R.id.frame);
        View view = photoView.getOrCreateView(parent, imageBean.getW(), imageBean.getH());
        parent.addView(view, -1, -1);
        photoView.load(imageBean.getIconUri(), imageBean.getW(), imageBean.getH(), imageBean.isGif());
        // Example: start(context, url) sends no size, so w = h = -1 and the image opens without a
        // shared transition.
        if (imageBean.getW() > 0 && imageBean.getH() > 0) {
            // 原始尺寸有效时才允许过渡视图
            ViewCompat.setTransitionName(view, TRANSITION_NAME);
            setupSharedElementTransition();
        }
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
        downloadButton = findViewById(R.id.download);
        downloadButton.setOnClickListener(this);
    }

    /**
     * Nothing is saved or restored here; the page is rebuilt from the intent extras that canInit
     * parses.
     */
    @Override
    public boolean applyState(Bundle savedInstanceState, HashMap<String, Serializable> restoreInstanceState) {
        return false;
    }

    @Override
    public boolean collectState(Bundle outSavedInstanceState, HashMap<String, Serializable> saveInstanceState) {
        return false;
    }

    @Override
    public void onRestoreFailed() {

    }

    @Override
    public boolean canInit(Bundle savedInstanceState) {
        // The page starts only when both the container and the parsed bean are present.
        photoView = BaseApplication.getInstance().getResourceCache().getContainer();
        imageBean = parseIntent(getIntent());
        return imageBean != null && photoView != null;
    }


}
