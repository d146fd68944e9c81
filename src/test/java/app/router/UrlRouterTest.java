/*
 * Exercises UrlRouter.handle on a bare FragmentActivity, with the TestServer rule serving its
 * network calls. Each test resets the shared router first. route asserts that a URL is consumed
 * and returns the intent it started for the expected screen. The cases cover path patterns and
 * their extras, a page view fetched once and then served after the server stops, base64 command
 * lists, and input the router must refuse by returning false.
 */
package app.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import androidx.fragment.app.FragmentActivity;

import com.fenlazo.TestServer;
import com.fenlazo.Ui;
import com.fenlazo.ui.common.CommonDataViewActivity;
import com.fenlazo.ui.hearty.HeartyActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;

import app.file.TaobaoHelper;
import cn.quavatro.core.bean.view.DataViewBean;
import cn.quavatro.core.component.web.ui.CustomWebActivity;

/** The router's rules: the URL patterns, the page views and their cache, the url commands, bad input. */
@RunWith(RobolectricTestRunner.class)
public class UrlRouterTest {

    @Rule public TestServer server = new TestServer();

    private Activity a;

    @Before
    public void setUp() {
        Ui.agreed();
        // Resets the shared router so each test starts from its initial state.
        UrlRouter.reset();
        a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private Intent route(String url, Class<?> opens) {
        assertTrue(UrlRouter.getInstance().handle(a, null, url));
        // Two main-loop pumps let a route that does background work reach its activity start
        // before the check.
        Ui.pump(2);
        return Ui.started(a, opens);
    }

    @Test
    public void patterns() throws Exception {
        // A yyyyMMdd date in the hearty path becomes the timestamp extra in epoch seconds, parsed
        // in the default time zone as the expected value is. A capitalised path with no date still
        // opens the screen but sets no timestamp.
        assertEquals(new SimpleDateFormat("yyyyMMdd").parse("20220425").getTime() / 1000,
                route("https://poster.example/hearty/20220425", HeartyActivity.class).getLongExtra("timestamp", 0));
        assertFalse(route("https://poster.example/Hearty", HeartyActivity.class).hasExtra("timestamp"));
        // A relative bucket path carries its id, 7, into the data path's id query parameter, and
        // its title query parameter becomes the title extra.
        Intent bucket = route("/bucket/7?title=Sale", CommonDataViewActivity.class);
        assertEquals("Sale", bucket.getStringExtra("title"));
        assertEquals("app/lists/poster_category?id=7", ((DataViewBean) bucket.getSerializableExtra("data")).getPath());
        // A web URL on a host that no rule knows opens in the in-app web screen, while an ftp URL
        // or an empty string is refused.
        route("https://elsewhere.example/a.html", CustomWebActivity.class);
        assertFalse(UrlRouter.getInstance().handle(a, null, "ftp://elsewhere.example/a"));
        assertFalse(UrlRouter.getInstance().handle(a, null, ""));
    }

    @Test
    public void pageViewIsFetchedThenCached() {
        assertEquals("Featured", route("/page/view.html?id=1", CommonDataViewActivity.class).getStringExtra("title"));
        Ui.pump(10); // the view is stored in the background
        // With the server stopped, the second identical route can only succeed from the view
        // stored after the first one.
        server.server.stop();
        assertEquals("Featured", route("/page/view.html?id=1", CommonDataViewActivity.class).getStringExtra("title"));
        // Id 0 is still consumed, yet no activity starts, as the null next-started check shows.
        assertTrue(UrlRouter.getInstance().handle(a, null, "/page/view.html?id=0")); // consumed, nothing opens
        Ui.pump(2);
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void urlCommands() {
        // The command list is a JSON array of objects, with c as the command and d as its data,
        // base64 encoded without line breaks into the e parameter. Here copy puts d on the
        // clipboard.
        String e = Base64.encodeToString("[{\"c\":\"copy\",\"d\":\"hello\"}]".getBytes(), Base64.NO_WRAP);
        assertTrue(UrlRouter.getInstance().handle(a, null, "https://poster.example/url/cmd?e=" + e));
        assertEquals("hello", ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        String unknown = Base64.encodeToString("[{\"c\":\"nothing\"},{\"p\":\"no command\"}]".getBytes(), Base64.NO_WRAP);
        // A list in which no entry names a known command is reported as unhandled. Malformed JSON
        // and text that is not valid base64 are unhandled too.
        assertFalse(UrlRouter.getInstance().handle(a, null, "/url/cmd?e=" + unknown));
        assertFalse(UrlRouter.getInstance().handle(a, null, "/url/cmd?e=" + Base64.encodeToString("{bad".getBytes(), Base64.NO_WRAP)));
        assertFalse("not base64", UrlRouter.getInstance().handle(a, null, "/url/cmd?e=!!!!"));
    }

    @Test
    public void shopLinksAreTheShopsOwnHosts() {
        // Shop links are recognised by host, so a host that only ends with the shop's name is
        // rejected.
        assertTrue(TaobaoHelper.isTaobaoLink("https://item.taobao.com/x"));
        assertTrue(TaobaoHelper.isTaobaoLink("https://tb.cn/abc"));
        assertFalse(TaobaoHelper.isTaobaoLink("https://nottaobao.com/x"));
    }
}
