package a1scratch;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.cache3.CacheSettings;
import app.core.AppContext;
import app.router.UrlRouter;
import cn.quavatro.core.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

/** Settings actions and URL routes, with the app's own Application (com.fenlazo.App). */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class A1AppTest {

    static void waitFor(java.util.function.BooleanSupplier s) throws Exception {
        for (int i = 0; i < 200 && !s.getAsBoolean(); i++) { ShadowLooper.idleMainLooper(); Thread.sleep(25); }
    }

    @Test
    public void cacheSizeAndClear() throws Exception {
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        System.out.println("APP " + BaseApplication.getInstance());
        BaseApplication.getInstance().getResourceCache();
        new java.io.File(a.getCacheDir(), "junk.bin").createNewFile();
        java.nio.file.Files.write(new java.io.File(a.getCacheDir(), "junk.bin").toPath(), new byte[5000]);
        TextView tv = new TextView(a);
        CacheSettings cs = new CacheSettings();
        cs.showCacheSize(tv);
        waitFor(() -> tv.getText().length() > 0);
        System.out.println("SIZE " + tv.getText());
        cs.clearCache(null);
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        Thread.sleep(2000);
        ShadowLooper.idleMainLooper();
        TextView tv2 = new TextView(a);
        cs.showCacheSize(tv2);
        waitFor(() -> tv2.getText().length() > 0);
        System.out.println("SIZE AFTER CLEAR " + tv2.getText() + " junk exists=" + new java.io.File(a.getCacheDir(), "junk.bin").exists());
        cs.showEvaluateDialog(a.getSupportFragmentManager());
        ShadowLooper.idleMainLooper();
        System.out.println("DIALOGS " + a.getSupportFragmentManager().getFragments());
        cs.openFeedback(a);
        System.out.println("FEEDBACK " + Shadows.shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void routes() throws Exception {
        Activity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        assertTrue(UrlRouter.getInstance().handle(a, null, "https://poster.example/hearty/20220425"));
        Intent it = Shadows.shadowOf(a).getNextStartedActivity();
        System.out.println("HEARTY " + it + " " + (it == null ? null : it.getExtras()));
        assertTrue(UrlRouter.getInstance().handle(a, null, "https://poster.example/bucket/7?title=X"));
        System.out.println("BUCKET " + Shadows.shadowOf(a).getNextStartedActivity());
        assertTrue(UrlRouter.getInstance().handle(a, null, "https://poster.example/poster/12"));
        System.out.println("POSTER " + Shadows.shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void posterMenu() throws Exception {
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        app.cache3.PosterMenuHandler h = new app.cache3.PosterMenuHandler();
        h.openPosterItem(a, a, new com.fenlazo.module.bean.menu.ImageMenuBean(0, "", "create_poster", ""));
        ShadowLooper.idleMainLooper();
        System.out.println("MENU " + a.getSupportFragmentManager().getFragments());
        new app.cache3.PosterMenuHandler.ContextSizeListener(a).onSizeSelected(800, 600);
        System.out.println("EDITOR " + Shadows.shadowOf(a).getNextStartedActivity());
        Intent data = new Intent().setData(android.net.Uri.parse("content://media/external/images/media/1"));
        assertTrue(h.handleActivityResult(a, 1001, Activity.RESULT_OK, data));
        System.out.println("EDITOR2 " + Shadows.shadowOf(a).getNextStartedActivity());
    }
}
