package app.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

/** Job 13: push starts after the agreement, registers the signed-in user's token, and runs a delivered message's command. */
@RunWith(RobolectricTestRunner.class)
public class PushManagerTest {

    @Rule public TestServer server = new TestServer();

    @After
    public void signOut() {
        UserManager.getInstance().logout();
        PushManager.destroy();
    }

    private JsonObject record(String cmd) {
        JsonElement held = server.server.get("push");
        for (JsonElement e : held.isJsonArray() ? (JsonArray) held : new JsonArray()) {
            if (cmd.equals(e.getAsJsonObject().get("cmd").getAsString())) return e.getAsJsonObject();
        }
        return null;
    }

    @Test
    public void registersUserAndRunsMessageCommand() {
        Application app = Ui.agreed();
        PushManager push = PushManager.getInstance();
        Ui.until(() -> push.getPlatform().getTopics().contains("tag_xinyu")); // started, topics from the settings

        UserManager.getInstance().loginWithPassword("admin", "secret", null);
        Ui.until(() -> record("register") != null);
        JsonObject register = record("register");
        assertEquals(1001, register.get("uid").getAsLong());
        assertTrue(register.toString().contains(push.getPlatform().getToken()));

        app.sendBroadcast(new Intent(XiaomiPushPlatform.ACTION_MESSAGE)
                .putExtra("cmd", "url").putExtra("param", "zaoanxinyu://view/feedback.html").putExtra("report", "task7"));
        Ui.until(() -> record("report") != null);
        assertEquals("task7", record("report").get("task_id").getAsString());
        Ui.started(null, FeedbackActivity.class);

        UserManager.getInstance().logout();
        Ui.until(() -> record("unregister") != null);
    }
}
