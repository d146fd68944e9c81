/*
 * Launches SplashActivity as the launcher would and walks through the first-run flow, with native
 * graphics so images actually decode. One test agrees in the dialog, answers the permission
 * request and waits for the main screen. The other cancels and expects the splash to finish with
 * no agreement recorded.
 */
package com.fenlazo.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenlazo.App;
import com.fenlazo.R;
import com.fenlazo.TestServer;
import com.fenlazo.Ui;
import com.fenlazo.ui.dialog.common.PermissionDialogFragment;
import com.fenlazo.ui.main.MainViewActivity;
import com.fenlazo.ui.main.fragment.HomeFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import cn.quavatro.ui.widget.TabHostLayout;

/** The launcher's splash, the agreement dialog, the app's own splash art, then the main screen with the tabs of ViewsConfig. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashActivityTest {

    @Rule public TestServer server = new TestServer();

    /**
     * Builds the launcher's main intent for SplashActivity and pumps twice so the agreement dialog
     * is showing before the test looks it up.
     */
    private SplashActivity launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                Intent.makeMainActivity(new ComponentName(Ui.fresh(), SplashActivity.class))).setup().get();
        Ui.pump(2);
        return splash;
    }

    @Test
    public void agreeThenMainScreenWithTabs() {
        Application app = RuntimeEnvironment.getApplication();
        SplashActivity splash = launch();
        PermissionDialogFragment agreement = Ui.fragment(splash, PermissionDialogFragment.class);
        agreement.getDialog().findViewById(R.id.submit).performClick();
        Ui.pump(2);
        assertTrue(App.getInstance2().getLifecycleHelper().isPermissionAgreed());
        // Agreeing triggers a permission request. The test reads that request back, consumes the
        // system screen it started, grants INTERNET and replies with a zero-filled result array,
        // where 0 is PERMISSION_GRANTED for every entry.
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        shadowOf(splash).getNextStartedActivity(); // the system's permission screen
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        // the app's own splash: its footer art decoded into the footer
        ViewGroup footer = splash.findViewById(R.id.id_splash_bottom_container);
        Ui.until(() -> footer.getChildCount() > 0 && ((SimpleDraweeView) footer.getChildAt(0)).getHierarchy().hasImage());
        // After the footer art loads, the splash starts the next activity, which is then opened as
        // MainViewActivity.
        Ui.until(() -> shadowOf(splash).peekNextStartedActivity() != null);

        MainViewActivity main = Ui.open(MainViewActivity.class, Ui.started(splash, MainViewActivity.class));
        TabHostLayout tabs = main.findViewById(R.id.tab);
        // Expects three tabs with Works second, and the home tab's fragment shown.
        assertEquals(3, tabs.getChildCount());
        assertEquals("Works", ((TextView) tabs.getChildAt(1).findViewById(R.id.text)).getText().toString());
        assertTrue(Ui.fragment(main, HomeFragment.class) != null);
    }

    @Test
    public void refusingTheAgreementCloses() {
        SplashActivity splash = launch();
        Ui.fragment(splash, PermissionDialogFragment.class).getDialog().findViewById(R.id.cancel).performClick();
        Ui.pump(1);
        assertTrue(splash.isFinishing());
        assertFalse(App.getInstance2().getLifecycleHelper().isPermissionAgreed());
    }
}
