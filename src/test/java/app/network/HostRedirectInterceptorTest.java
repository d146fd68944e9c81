package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.PosterServer;

/** With -Dposter.server set, the app's hosts reach the stand-in server; unset, URLs stay. */
@RunWith(RobolectricTestRunner.class)
public class HostRedirectInterceptorTest {

    private PosterServer server;

    @Before
    public void start() throws Exception {
        server = new PosterServer(0, new File("stubs/server/data"), Files.createTempDirectory("poster-server").toFile()).start();
        System.setProperty(HostRedirectInterceptor.PROPERTY, server.url());
    }

    @After
    public void stop() {
        System.clearProperty(HostRedirectInterceptor.PROPERTY);
        server.stop();
    }

    @Test
    public void appHostsGoToTheServer() throws Exception {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new HostRedirectInterceptor()).build();
        try (Response api = client.newCall(new Request.Builder().url("https://poster.example/api/rest/common/update/android?ver=0").build()).execute()) {
            assertTrue(api.body().string().contains("\"code\":0"));
        }
        try (Response image = client.newCall(new Request.Builder().url("https://cdn.example/poster/t1/cover.png").build()).execute()) {
            assertEquals("image/png", image.header("Content-Type"));
        }
        System.clearProperty(HostRedirectInterceptor.PROPERTY);
        assertEquals("https://cdn.example/a.png", HostRedirectInterceptor.redirect("https://cdn.example/a.png"));
    }
}
