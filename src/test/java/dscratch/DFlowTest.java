package dscratch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import app.core.AppContext;
import app.image.ImageLoader;
import app.image.fresco.FrescoEngine;
import cn.quavatro.core.BaseApplication;

@RunWith(RobolectricTestRunner.class)
@Config(application = DFlowTest.TestApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DFlowTest {
    public static class TestApp extends BaseApplication {
        @Override public void onCreate() { AppContext.attach(this); super.onCreate(); }
        public app.network.RetrofitManager.ClientConfig createRepository() { return new app.network.DefaultClientConfig("https://poster.example/api/rest/", "https://poster.example/api/rest/"); }
        public ImageLoader createResourceCache() { return new FrescoEngine(); }
        public void registerProviders(List list) {}
        public void onSdkInit(@NonNull Context c) {}
        public void onBaseInit(@NonNull Context c) {}
        public void onCacheSize(@NonNull Context c, int s) {}
        public void onEarlyInit(@NonNull Context c) {}
        public void onAgreed(@NonNull Context c) {}
        public void init() {}
    }

    private static void idle() throws Exception {
        for (int i = 0; i < 20; i++) { Thread.sleep(100); ShadowLooper.idleMainLooper(); }
    }

    @Test
    public void datePicker() throws Exception {
        Intent in = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), com.fenlazo.ui.picker.RadioPickerActivity.class)
                .putExtra("type", "date").putExtra("param", "1700000000");
        ActivityController<com.fenlazo.ui.picker.RadioPickerActivity> c = Robolectric.buildActivity(com.fenlazo.ui.picker.RadioPickerActivity.class, in).setup();
        idle();
        Activity a = c.get();
        RecyclerView right = a.findViewById(com.fenlazo.R.id.right);
        RecyclerView left = a.findViewById(com.fenlazo.R.id.left);
        System.out.println("DATE months=" + left.getAdapter().getItemCount() + " days=" + right.getAdapter().getItemCount());
        right.measure(1000, 1000); right.layout(0, 0, 1000, 1000);
        View child = right.getChildAt(1);
        System.out.println("DATE child=" + child);
        if (child != null) {
            float x = child.getLeft() + 5, y = child.getTop() + 5;
            long t0 = android.os.SystemClock.uptimeMillis();
            right.dispatchTouchEvent(android.view.MotionEvent.obtain(t0, t0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
            right.dispatchTouchEvent(android.view.MotionEvent.obtain(t0, t0 + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        }
        idle();
        System.out.println("DATE finishing=" + a.isFinishing() + " result=" + Shadows.shadowOf(a).getResultCode()
                + " data=" + (Shadows.shadowOf(a).getResultIntent() == null ? null : Shadows.shadowOf(a).getResultIntent().getExtras()));
    }

    @Test
    public void convertAndWx() throws Exception {
        ActivityController<com.fenlazo.ui.picker.ContentConvertPickerActivity> c = Robolectric.buildActivity(com.fenlazo.ui.picker.ContentConvertPickerActivity.class).setup();
        idle();
        Activity a = c.get();
        RecyclerView r = a.findViewById(com.fenlazo.R.id.recycler);
        r.measure(1000, 2000); r.layout(0, 0, 1000, 2000);
        View child = r.getChildAt(2);
        System.out.println("CONV items=" + r.getAdapter().getItemCount() + " child=" + child);
        float x = child.getLeft() + 5, y = child.getTop() + 5;
        long t0 = android.os.SystemClock.uptimeMillis();
        r.dispatchTouchEvent(android.view.MotionEvent.obtain(t0, t0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        r.dispatchTouchEvent(android.view.MotionEvent.obtain(t0, t0 + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        idle();
        System.out.println("CONV result=" + Shadows.shadowOf(a).getResultCode() + " data=" + (Shadows.shadowOf(a).getResultIntent() == null ? null : Shadows.shadowOf(a).getResultIntent().getExtras()));
        app.share.wechat.WechatPlatform.init("wx1");
        ActivityController<com.fenlazo.wxapi.WXEntryActivity> w = Robolectric.buildActivity(com.fenlazo.wxapi.WXEntryActivity.class, new Intent()).setup();
        idle();
        System.out.println("WX finishing=" + w.get().isFinishing());
    }

    @Test
    public void imagePicker() throws Exception {
        app.picker.ImagePicker picker = app.picker.ImagePicker.create().useDefaultBucket().setMaxCount(3);
        java.lang.reflect.Field f = app.picker.ImagePicker.class.getDeclaredField("config");
        f.setAccessible(true);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        boolean ok = cn.quavatro.imagepicker.ImagePickerActivity.startWithActivity(host, (app.picker.ImagePicker.PickerConfig) f.get(picker));
        Intent next = Shadows.shadowOf(host).getNextStartedActivity();
        ActivityController<cn.quavatro.imagepicker.ImagePickerActivity> c = Robolectric.buildActivity(cn.quavatro.imagepicker.ImagePickerActivity.class, next).setup();
        idle();
        Activity a = c.get();
        System.out.println("PICKER ok=" + ok + " title=" + ((android.widget.TextView) a.findViewById(com.fenlazo.R.id.title)).getText() + " finishing=" + a.isFinishing());
        a.findViewById(com.fenlazo.R.id.title).performClick();
        idle();
        c.pause().stop().destroy();
    }

    @Test
    public void crop() throws Exception {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        File f = new File(app.getCacheDir(), "c.png");
        Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        try (FileOutputStream o = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
        com.fenlazo.ui.crop.ImageCropView.CropConfig cfg = new com.fenlazo.ui.crop.ImageCropView.CropConfig(Uri.fromFile(f).toString(), 1f, false);
        Intent in = new Intent(app, com.fenlazo.ui.crop.ImageCropActivity.class).putExtra("flag", "x").putExtra("data", cfg);
        ActivityController<com.fenlazo.ui.crop.ImageCropActivity> c = Robolectric.buildActivity(com.fenlazo.ui.crop.ImageCropActivity.class, in).setup().visible();
        idle();
        Activity a = c.get();
        View crop = a.findViewById(com.fenlazo.R.id.crop_view);
        System.out.println("CROP size=" + crop.getWidth() + "x" + crop.getHeight());
        a.findViewById(com.fenlazo.R.id.submit).performClick();
        idle();
        System.out.println("CROP result=" + Shadows.shadowOf(a).getResultCode() + " data=" + (Shadows.shadowOf(a).getResultIntent() == null ? null : Shadows.shadowOf(a).getResultIntent().getExtras()));
    }

    @Test
    public void share() throws Exception {
        app.share.ShareManager.setFileProvider(AppContext.getInstance());
        app.share.wechat.QqPlatform.init("1");
        app.share.wechat.WechatPlatform.init("wx1");
        app.share.wechat.WeiboPlatform.init("k", "https://api.weibo.com/oauth2/default.html");
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        final StringBuilder sb = new StringBuilder();
        app.share.ShareManager.ShareCallback cb = (code, msg, data) -> sb.append(code).append(':').append(msg).append(';');
        app.share.content.TextContent t = new app.share.content.TextContent("hello");
        app.share.ShareManager.getInstance().shareContent(a, app.share.wechat.WechatPlatform.class, "timeline", t, cb);
        app.share.ShareManager.getInstance().shareContent(a, app.share.wechat.QqPlatform.class, "qzone", t, cb);
        app.share.ShareManager.getInstance().shareContent(a, app.share.wechat.WeiboPlatform.class, "weibo", t, cb);
        idle();
        System.out.println("SHARE " + sb);
    }
}
