/*
 * Drives push end to end against the TestServer stub. After the agreement, push starts and picks
 * up its topics. A password login makes it register the platform token, a broadcast message makes
 * it report and run its url command, and logout makes it unregister. record polls the push records
 * the server holds, and the teardown logs out and destroys the PushManager singleton so each test
 * starts with no user and no push state.
 */
package app.push;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.fenlazo.TestServer;
import com.fenlazo.Ui;
import com.fenlazo.ui.feedback.FeedbackActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.data.user.UserManager;
import cn.quavatro.push.xiaomi.XiaomiPushPlatform;

/** Push starts after the agreement, registers the signed-in user's token, and runs a delivered message's command. */
@RunWith(RobolectricTestRunner.class)
public class PushManagerTest {

    @Rule public TestServer server = new TestServer();

    @After
    public void signOut() {
        UserManager.getInstance().logout();
        PushManager.destroy();
    }

    /** The server's push record of the command that holds the text. */
    private JsonObject record(String cmd, String text) {
        JsonElement held = server.server.get("push");
        // When the server holds no push array yet, an empty array is iterated, so the search
        // returns null instead of failing.
        for (JsonElement e : held.isJsonArray() ? (JsonArray) held : new JsonArray()) {
            // A record matches on its cmd field and on the text appearing anywhere in its
            // serialised JSON, so the token or report id can sit in any field.
            if (cmd.equals(e.getAsJsonObject().get("cmd").getAsString()) && e.toString().contains(text)) return e.getAsJsonObject();
        }
        return null;
    }

    @Test
    public void registersUserAndRunsMessageCommand() {
        Application app = Ui.agreed();
        Ui.until(() -> PushManager.getInstance().getPlatform().getTopics().contains("tag_xinyu")); // started, topics from the settings
        PushManager push = PushManager.getInstance();

        UserManager.getInstance().loginWithPassword("admin", "secret", null);
        String token = push.getPlatform().getToken();
        // Registration happens asynchronously after login, so the test waits until the server
        // holds a register record that contains this token.
        Ui.until(() -> record("register", token) != null);
        assertEquals(1001, record("register", token).get("uid").getAsLong());

        // The message is delivered as a broadcast with the platform's message action, carrying the
        // command, its URL parameter and a report id.
        app.sendBroadcast(new Intent(XiaomiPushPlatform.ACTION_MESSAGE)
                .putExtra("cmd", "url").putExtra("param", "zaoanxinyu://view/feedback.html").putExtra("report", "task7"));
        Ui.until(() -> record("report", "task7") != null);
        Ui.started(null, FeedbackActivity.class);

        UserManager.getInstance().logout();
        // An empty text is contained in every record, so this waits for any unregister record at
        // all.
        Ui.until(() -> record("unregister", "") != null);
    }
}
