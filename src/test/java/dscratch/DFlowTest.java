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
        public app.network.RetrofitManager.ClientConfig createRepository() { return null; }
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
        if (child != null) child.performClick();
        idle();
        System.out.println("DATE finishing=" + a.isFinishing() + " result=" + Shadows.shadowOf(a).getResultCode()
                + " data=" + (Shadows.shadowOf(a).getResultIntent() == null ? null : Shadows.shadowOf(a).getResultIntent().getExtras()));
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
