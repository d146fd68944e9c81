/*
 * Runs the sign-in flow against the test server. It installs a package under the name the sign-in
 * button targets, returns a canned JSON response as the activity result, and then inspects
 * UserManager and the server's sessions map. restart imitates a new app start by dropping the
 * UserManager instance, so the next getInstance loads the stored token and refreshes it. Every
 * test is followed by a logout.
 */
package com.fenlazo.ui.user.authorize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.fenlazo.R;
import com.fenlazo.TestServer;
import com.fenlazo.Ui;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.cache.TaskExecutor;
import app.data.user.UserManager;
import cn.quavatro.core.bean.user.UserToken;

/** Sign-in through the QQ stand-in, the user's rules, sign-out, and the token refresh on start. */
@RunWith(RobolectricTestRunner.class)
public class UserAuthorizeActivityTest {

    @Rule public TestServer server = new TestServer();

    @After
    public void signOut() {
        // Logs out after every test, so a token from one test does not carry into the next.
        UserManager.getInstance().logout();
    }

    private UserToken[] signIn() {
        Application app = Ui.agreed();
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Installing a package with this name lets the screen's button hand off to it; the next
        // started activity is checked to target that package.
        shadowOf(app.getPackageManager()).installPackage(qq);
        UserToken[] got = new UserToken[1];
        // The callback stores the token in a one-slot array, because a lambda cannot assign a
        // local variable.
        UserAuthorizeActivity.checkLoginOrStart(app, token -> got[0] = token);
        UserAuthorizeActivity screen = Ui.open(UserAuthorizeActivity.class, Ui.started(app, UserAuthorizeActivity.class));
        screen.findViewById(R.id.qq_login).performClick();
        Intent toQq = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.tencent.mobileqq", toQq.getComponent().getPackageName());
        // Returns RESULT_OK with a JSON response carrying an openid, an access token and a
        // nickname, which sign-in turns into a UserToken named Lily.
        shadowOf(screen).receiveResult(toQq, Activity.RESULT_OK,
                new Intent().putExtra("key_response", "{\"openid\":\"Q7\",\"access_token\":\"t\",\"nickname\":\"Lily\"}"));
        Ui.until(screen::isFinishing);
        // the rule fetch that follows a sign-in answers before a restart (a real restart drops it)
        Ui.until(() -> UserManager.getInstance().checkRule("app:poster_template:post"));
        return got;
    }

    /** As at the next start of the app, once the stored token is written (in the background). */
    private static void restart() {
        boolean[] written = {false};
        // Queues a marker task and waits for it to run, relying on the executor to have finished
        // the earlier token write by then.
        TaskExecutor.getInstance().runInBackground(() -> written[0] = true);
        Ui.until(() -> written[0]);
        // Dropping the instance makes the next getInstance act as it would at app start.
        Ui.drop(UserManager.class);
    }

    @Test
    public void qqSignInGivesTokenAndRules() {
        UserToken token = signIn()[0];
        assertEquals("Lily", token.getName());
        assertTrue(server.server.get("sessions").getAsJsonObject().has(token.getToken()));
        assertTrue(UserManager.getInstance().checkRule("app:poster_template:post"));

        UserManager.getInstance().logout();
        assertFalse(UserManager.getInstance().isLoggedIn());
        assertFalse(UserManager.getInstance().checkRule("app:poster_template:post"));
    }

    @Test
    public void storedTokenIsRefreshedOnStart() {
        UserToken old = signIn()[0];
        restart();
        // Waits until the token string differs from the old one; the uid and name stay the same,
        // and the server keeps only the new session.
        Ui.until(() -> UserManager.getInstance().getToken() != null && !old.getToken().equals(UserManager.getInstance().getToken().getToken()));
        UserToken fresh = UserManager.getInstance().getToken();
        assertEquals(old.getUid(), fresh.getUid());
        assertEquals("Lily", fresh.getName());
        JsonObject sessions = server.server.get("sessions").getAsJsonObject();
        assertFalse(sessions.has(old.getToken()));
        assertTrue(sessions.has(fresh.getToken()));
    }

    @Test
    public void expiredRefreshTokenSignsOut() {
        signIn();
        // Clearing every session makes the refresh at the next start fail.
        server.server.get("sessions").getAsJsonObject().entrySet().clear();
        restart();
        assertTrue(UserManager.getInstance().isLoggedIn()); // the stored token, until the refresh answers
        Ui.until(() -> !UserManager.getInstance().isLoggedIn());
        // A uid of -1 is what is reported once the user is signed out.
        assertEquals(-1, UserManager.getInstance().getUid());
    }

    @Test
    public void emptySignInIsRefusedWithoutARequest() {
        Ui.agreed();
        String[] said = new String[1];
        // An empty map is rejected through the callback with a message. The server's users list
        // keeps its single seeded entry, so no new user was added.
        UserManager.getInstance().login(new java.util.HashMap<>(), (ok, message, token) -> said[0] = ok + " " + message);
        assertEquals("false 登录信息不完整!", said[0]);
        assertEquals(1, server.server.get("users").getAsJsonObject().getAsJsonArray("users").size());
    }
}
