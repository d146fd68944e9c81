package a1scratch;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Looper;

import androidx.annotation.NonNull;

import app.cache.ConfigManager;
import app.config.AppConfigs;
import app.core.AppContext;
import app.data.user.UserManager;
import app.image.ImageLoader;
import app.loader.model.DirectLoader;
import app.network.DefaultClientConfig;
import app.network.RetrofitManager;
import app.obb.ObbLoader;
import app.router.UrlRouter;
import app.splash.SplashManager;
import app.update.UpdateHelper;
import cn.quavatro.core.BaseApplication;
import cn.quavatro.core.bean.core.MediaConfig;
import data.loader.DataLoaderListener;
import stubserver.PosterServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = A1ScratchTest.TestApp.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class A1ScratchTest {
    public static class TestApp extends BaseApplication {
        public RetrofitManager.ClientConfig createRepository() { return new DefaultClientConfig("https://poster.example/api/rest/"); }
        public ImageLoader createResourceCache() { return null; }
        public void registerProviders(List<UrlRouter.CommandHandler> list) { }
        public void registerBeanTypes(List<app.data.KeyedLoader<Integer, Class<? extends cn.quavatro.core.bean.BaseBean>>> l) { l.add(new app.mapping.PosterBeanTypeMapper()); super.registerBeanTypes(l); }
        static volatile boolean sdk;
        public void onSdkInit(@NonNull Context c) { sdk = true; }
        static boolean base;
        public void onBaseInit(@NonNull Context c) { base = true; }
        public void onCacheSize(@NonNull Context c, int s) { }
        public void onEarlyInit(@NonNull Context c) { }
        public void onAgreed(@NonNull Context c) { }
    }

    static PosterServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = new PosterServer(0, new File("stubs/server/data"), Files.createTempDirectory("a1").toFile()).start();
        System.setProperty("poster.server", server.url());
    }

    @AfterClass
    public static void stop() { server.stop(); System.clearProperty("poster.server"); }

    static void waitFor(java.util.function.BooleanSupplier s) throws Exception {
        for (int i = 0; i < 200 && !s.getAsBoolean(); i++) { ShadowLooper.idleMainLooper(); Thread.sleep(25); }
    }

    @Test
    public void startupAndConfig() throws Exception {
        assertNotNull(AppContext.getContext());
        assertNotNull(BaseApplication.getInstance().getLifecycleHelper().getPrefs());
        ConfigManager.getInstance().checkVersions("common", MediaConfig.class);
        waitFor(() -> ConfigManager.getInstance().getConfig("common", MediaConfig.class) != null);
        MediaConfig mc = AppConfigs.getMediaConfig();
        System.out.println("MEDIA " + mc);
        assertNotNull(ConfigManager.getInstance().getConfig("common", MediaConfig.class));
    }

    static android.net.NetworkInfo wifi() {
        android.net.NetworkInfo n = org.robolectric.util.ReflectionHelpers.callConstructor(android.net.NetworkInfo.class,
            org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, 1), org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, 0),
            org.robolectric.util.ReflectionHelpers.ClassParameter.from(String.class, "WIFI"), org.robolectric.util.ReflectionHelpers.ClassParameter.from(String.class, ""));
        n.setDetailedState(android.net.NetworkInfo.DetailedState.CONNECTED, null, null);
        return n;
    }

    @Test
    public void loginAndRules() throws Exception {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        final Object[] res = new Object[1];
        Map<String, String> p = new HashMap<>();
        p.put("type", "qq"); p.put("openid", "O1");
        UserManager.getInstance().login(p, (ok, msg, data) -> res[0] = ok + ":" + msg);
        waitFor(() -> res[0] != null);
        System.out.println("LOGIN " + res[0] + " " + UserManager.getInstance().getToken());
        assertTrue(UserManager.getInstance().isLoggedIn());
        final Object[] rule = new Object[1];
        UserManager.getInstance().fetchRule(r -> rule[0] = r == null ? "null" : r);
        waitFor(() -> rule[0] != null);
        System.out.println("RULE " + rule[0]);
    }

    @Test
    public void pagedList() throws Exception {
        final List<Object> got = new ArrayList<>();
        DirectLoader loader = new DirectLoader(new DataLoaderListener() {
            public void onError(String key, boolean refresh, int errorCode, String errorMsg) { got.add("error " + errorCode + errorMsg); }
            public void onExtend(String key, Object extend) { }
            public void onData(String key, boolean refresh, boolean hasMore, List header, List data) { got.add("data " + data.size() + " " + hasMore); }
            public void onEmpty(String key, boolean refresh) { got.add("empty"); }
        });
        loader.refresh("app/resources/sticker", false, 0, 0, "");
        waitFor(() -> !got.isEmpty());
        System.out.println("LIST " + got);
        HashMap<String, java.io.Serializable> st = new HashMap<>();
        assertTrue(loader.onRestoreState(st));
        loader.onSaveState(st);
        assertFalse(got.isEmpty());
    }

    @Test
    public void updateSplashObb() throws Exception {
        final Object[] r = new Object[1];
        UpdateHelper.requestUpdate(org.robolectric.Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get(), true, 0, new UpdateHelper.UpdateCallback() {
            public void onResult(boolean b, String m, boolean h, app.update.model.UpdateInfo i) { r[0] = b + " " + m + " " + h + " " + i; }
        });
        waitFor(() -> r[0] != null);
        System.out.println("UPDATE " + r[0]);
        SplashManager.fetchSplashs();
        waitFor(() -> ConfigManager.getInstance().getValue("splashs") != null);
        System.out.println("SPLASH " + new SplashManager().getRandomSplash());
    }

    @Test
    public void routerAndDownload() throws Exception {
        assertTrue(TestApp.base);
        String e = android.util.Base64.encodeToString("[{\"c\":\"toast\",\"d\":\"hello\"}]".getBytes(), android.util.Base64.NO_WRAP);
        assertTrue(UrlRouter.getInstance().handle(AppContext.getContext(), null, "/url/cmd?e=" + e));
        assertEquals("hello", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        e = android.util.Base64.encodeToString("[{\"c\":\"load_rule\"}]".getBytes(), android.util.Base64.NO_WRAP);
        assertTrue(UrlRouter.getInstance().handle(AppContext.getContext(), null, "/url/cmd?e=" + e));
        org.robolectric.shadows.ShadowApplication sa = org.robolectric.Shadows.shadowOf(BaseApplication.getInstance());
        sa.grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        final List<String> ev = new ArrayList<>();
        cn.quavatro.core.module.download.DownloadService.enqueue(AppContext.getContext(), new app.download.DownloadItem(0, "https://cdn.example/avatar.png", true), new app.download.DownloadListener2() {
            public void onProgress(String k, float f, long s) { }
            public void onComplete(String k, String m) { ev.add("fail " + m); }
            public void onError(String k) { ev.add("start"); }
            public boolean onResult(String k, android.net.Uri u, File f) { return ev.add("done " + u + " " + f); }
        });
        android.content.Intent it = sa.getNextStartedService();
        System.out.println("SERVICE " + it);
        cn.quavatro.core.module.download.DownloadService svc = org.robolectric.Robolectric.buildService(cn.quavatro.core.module.download.DownloadService.class, it).create().get();
        svc.onHandleIntent(it);
        waitFor(() -> ev.size() > 1);
        System.out.println("DOWNLOAD " + ev);
    }

    @Test
    public void obb() throws Exception {
        final Object[] r = new Object[1];
        ObbLoader.downloadObbs("https://poster.example/api/rest/", new io.reactivex.Observer<Object>() {
            public void onSubscribe(io.reactivex.disposables.Disposable d) { }
            public void onNext(Object o) { r[0] = o; }
            public void onError(Throwable e) { r[0] = e; }
            public void onComplete() { }
        }, "app_home");
        waitFor(() -> r[0] != null);
        System.out.println("OBB " + r[0] + " " + ObbLoader.parseJson("app_home", com.google.gson.JsonObject.class));
        assertNotNull(ObbLoader.parseJson("app_home", com.google.gson.JsonObject.class));
    }

    @Test
    public void consentAndTracker() throws Exception {
        app.core.AppStarter st = BaseApplication.getInstance().getLifecycleHelper();
        assertFalse(st.isPermissionAgreed());
        st.onPermissionAgreed(AppContext.getContext());
        waitFor(() -> TestApp.sdk);
        assertTrue(TestApp.sdk);
        assertTrue(st.getPrefs().getBoolean("agree_permission", false));
        android.app.Activity a = org.robolectric.Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();
        assertSame(a, st.getActivityTracker().getTopActivity());
        assertSame(a, st.getActivityTracker().findActivity(androidx.fragment.app.FragmentActivity.class));
        final Object[] r = new Object[1];
        app.permission.PermissionRequester.requestPermissions(AppContext.getContext(), (ok, g, d, f) -> r[0] = ok, android.Manifest.permission.CAMERA);
        android.content.Intent it = org.robolectric.Shadows.shadowOf(BaseApplication.getInstance()).getNextStartedActivity();
        System.out.println("PERM " + it);
        assertNotNull(it);
    }

    @Test
    public void resourcesAndFonts() throws Exception {
        assertNotNull(app.font.FontCache.getInstance().loadTypeface("common"));
        Object v = app.registry.ComponentRegistry.get(app.cache.resource.impl.RawCache.class).load("https://cdn.example/avatar.png");
        System.out.println("RAW " + v);
        assertNotNull(v);
    }

    @Test
    public void web() throws Exception {
        android.app.Activity a = org.robolectric.Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();
        android.webkit.WebView wv = new android.webkit.WebView(a);
        String e = android.util.Base64.encodeToString("[{\"c\":\"toast\",\"d\":\"fromweb\"}]".getBytes(), android.util.Base64.NO_WRAP);
        assertTrue(new app.web.CustomWebViewClient().shouldOverrideUrlLoading(wv, "https://poster.example/url/cmd?e=" + e));
        assertEquals("fromweb", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateDialogLayoutAndSplashLayout() throws Exception {
        android.app.Activity a = org.robolectric.Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();
        android.view.View v = android.view.LayoutInflater.from(a).inflate(com.fenlazo.R.layout.lib_update_app_dialog, null);
        app.update.model.UpdateInfo ui = new app.update.model.UpdateInfo();
        ui.setFlag(1); ui.setUrl("https://cdn.example/avatar.png"); ui.setVer(9);
        app.update.model.UpdateDialogInfo di = new app.update.model.UpdateDialogInfo();
        di.setData(ui); di.setDesc("new");
        new app.update.UpdateDialogHolder(v, di, () -> { });
        assertEquals(android.view.View.VISIBLE, v.findViewById(com.fenlazo.R.id.ignore).getVisibility());
        v.findViewById(com.fenlazo.R.id.button).performClick();
        a.setContentView(com.fenlazo.R.layout.lib_splash_view);
        final boolean[] next = new boolean[1];
        app.splash.view.SplashView sv = new app.splash.view.SplashView(a, () -> next[0] = true);
        sv.showLocalSplash(a, 0, 0);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(6, java.util.concurrent.TimeUnit.SECONDS);
        System.out.println("SPLASHNEXT " + next[0]);
    }
}
