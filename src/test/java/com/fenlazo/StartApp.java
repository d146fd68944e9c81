/*
 * Boots the app as a user would, starting from the activity named by the package's launch intent.
 * If a dialog fragment is showing, it gives the agreement and grants any permissions then
 * requested. It then follows each started activity until the main screen is on top or nothing more
 * starts. Every screen reached is printed and drawn to a numbered PNG.
 */
package com.fenlazo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import com.fenlazo.ui.main.MainViewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start command (not one of the tests): starts the stand-in server, launches the app from its
 * launcher activity as the manifest declares, lets the splash run and the agreement be given, and goes on to the
 * main screen. It prints each activity on top and saves a screenshot of each screen under target/screens/.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Rule
    public TestServer server = new TestServer();

    /**
     * Counts the screenshots taken, so file names run screen-1, screen-2 and so on.
     */
    private int shots;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The activity class comes from the intent's component, so whichever activity the manifest
        // marks as launcher is the one built.
        Activity top = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        idle(1);
        show(top);
        DialogFragment agreement = null;
        // The last dialog fragment found is taken as the agreement; if there is none, the
        // agreement steps are skipped.
        for (Fragment f : ((FragmentActivity) top).getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) agreement = (DialogFragment) f;
        }
        if (agreement != null) {
            // The dialog draws in its own window, so its decor view is shot rather than the
            // activity's.
            shot(agreement.getDialog().getWindow().getDecorView());
            agreement.getDialog().findViewById(R.id.submit).performClick();
            idle(1);
            ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
            if (request != null) {
                shadowOf(app).grantPermissions(request.requestedPermissions);
                // A new int array holds zeros, and zero is PERMISSION_GRANTED, so every requested
                // permission is reported as granted.
                top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
            }
        }
        // Seven seconds of looper time let delayed steps scheduled after the agreement run before
        // the next screen is looked for.
        idle(7);
        show(top);
        Intent next;
        while (!(top instanceof MainViewActivity) && (next = shadowOf(app).getNextStartedActivity()) != null) {
            top = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            idle(2);
            show(top);
        }
    }

    private static void idle(int seconds) throws InterruptedException {
        // Looper time moves forward and due tasks run; the real sleep then gives background
        // threads time to post, and the last idle runs what they posted.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
    }

    private void show(Activity activity) throws Exception {
        System.out.println("on top: " + activity.getClass().getName());
        shot(activity.getWindow().getDecorView());
    }

    private void shot(View view) throws Exception {
        File dir = new File("target/screens");
        dir.mkdirs();
        // An unmeasured view has width or height 0, which createBitmap rejects, so a 1080 × 1920
        // canvas is used instead.
        int w = view.getWidth() > 0 ? view.getWidth() : 1080, h = view.getHeight() > 0 ? view.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(dir, "screen-" + (++shots) + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }
}
