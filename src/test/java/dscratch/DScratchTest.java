package dscratch;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.FrameLayout;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import app.core.AppContext;
import app.image.LoadCallback;
import app.image.fresco.FrescoEngine;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class DScratchTest {
    @Test
    public void weibo() {
        Context ctx = RuntimeEnvironment.getApplication();
        com.sina.weibo.sdk.openapi.IWBAPI api = com.sina.weibo.sdk.openapi.WBAPIFactory.createWBAPI(ctx);
        api.registerApp(ctx, new com.sina.weibo.sdk.auth.AuthInfo(ctx, "k", "https://api.weibo.com/oauth2/default.html", "all"));
        System.out.println("WEIBO registered; installed=" + api.isWBAppInstalled());
    }

    @Test
    public void fresco() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.attach(app);
        FrescoEngine engine = new FrescoEngine();
        FrameLayout parent = new FrameLayout(app);
        com.facebook.drawee.view.SimpleDraweeView v = engine.createView(parent, 100, 100, 1f, 0, null);
        parent.addView(v, 100, 100);
        File f = new File(app.getCacheDir(), "a.png");
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        try (FileOutputStream o = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
        final int[] got = new int[]{-1, -1};
        engine.load(v, Uri.fromFile(f), Integer.MAX_VALUE, true, false, new LoadCallback() {
            public void onProgress(String url, int w, int h) { got[0] = w; got[1] = h; }
            public void onError(String url, Throwable e) { e.printStackTrace(); got[0] = -2; }
        });
        v.getController().onAttach();
        for (int i = 0; i < 50 && got[0] == -1; i++) { Thread.sleep(100); ShadowLooper.idleMainLooper(); }
        System.out.println("FRESCO got " + got[0] + "x" + got[1]);
        transform.BitmapTransformation t = transform.TransformFactory.create("blur", 30);
        System.out.println("BLUR " + t.transform(b.copy(Bitmap.Config.ARGB_8888, true)));
    }
}
