package com.fenlazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import app.cache.CacheStore;
import app.cache.ConfigManager;
import app.cache.DialogManager;
import app.config3.AppConfigPrefs;
import app.data.user.UserManager;
import app.push.PushManager;

/** Shared steps of the shell tests: the agreement given, the main looper pumped, a finger tap, the next screen. */
public final class Ui {

    private Ui() {
    }

    /** Singletons that outlive a test's app and files: a fresh start of the app gets fresh ones. */
    public static Application fresh() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        CacheStore.releaseInstance();
        ConfigManager.clearInstance();
        DialogManager.release();
        AppConfigPrefs.reset();
        drop(UserManager.class);
        drop(PushManager.class);
        return RuntimeEnvironment.getApplication();
    }

    /** The app as a user who has agreed and granted the permissions. */
    public static Application agreed() {
        Application app = fresh();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // Robolectric's default network has no type name (a device's always has one): go offline-typed, "none"
        shadowOf((android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        App.getInstance2().getLifecycleHelper().onPermissionAgreed(app);
        return app;
    }

    /** Drops the singleton held in the class's static "instance", as a new start of the app would. */
    public static void drop(Class<?> singleton) {
        try {
            java.lang.reflect.Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Pumps the main looper until the condition holds (at most about 20 s), else fails. */
    public static void until(BooleanSupplier done) {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) pump(1);
        org.junit.Assert.assertTrue("timed out", done.getAsBoolean());
    }

    public static void pump(int rounds) {
        for (int i = 0; i < rounds; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    /** A finger tap on the view's centre, delivered through the window like a touch. */
    public static void tap(Activity activity, View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View root = activity.getWindow().getDecorView();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        pump(2);
    }

    /** The next started activity of the app or the given activity, which must be of the class. */
    public static Intent started(Object from, Class<?> cls) {
        Intent i = from instanceof Activity ? shadowOf((Activity) from).getNextStartedActivity()
                : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen started", i);
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        pump(4);
        return a;
    }

    /** Whether a shown text view under root reads the text. */
    public static boolean shows(View root, String text) {
        if (root instanceof android.widget.TextView && root.isShown()
                && text.equals(((android.widget.TextView) root).getText().toString())) return true;
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                if (shows(((android.view.ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    public static <T> T fragment(FragmentActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        return null;
    }
}
