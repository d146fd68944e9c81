package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The stand-in server by itself, over HTTP on loopback, from the seed in stubs/server/data. */
public class PosterServerTest {

    private static PosterServer server;

    @BeforeClass
    public static void start() throws Exception {
        File store = Files.createTempDirectory("poster-server-test").toFile();
        server = new PosterServer(0, new File("stubs/server/data"), store).start();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    private static final OkHttpClient client = new OkHttpClient();

    private static JsonObject call(String method, String path, String contentType, byte[] body, String session) throws Exception {
        Request.Builder request = new Request.Builder().url(server.url() + "/api/rest/" + path)
                .method(method, body == null ? null : RequestBody.create(MediaType.parse(contentType), body));
        if (session != null) request.header("sesid", session);
        try (Response response = client.newCall(request.build()).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    private static JsonObject post(String path, String session, String... pairs) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            form.append(i > 0 ? "&" : "").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        return call("POST", path, "application/x-www-form-urlencoded", form.toString().getBytes(StandardCharsets.UTF_8), session);
    }

    @Test
    public void updateCheckAnswersNoUpdateUnlessNewer() throws Exception {
        assertEquals(1, call("GET", "common/update/android?ver=1", null, null, null).get("code").getAsInt());
        assertEquals(0, call("GET", "common/update/android?ver=0", null, null, null).get("code").getAsInt());
    }

    @Test
    public void signInGivesATokenAndItsRules() throws Exception {
        JsonObject token = post("common/authorize/login", null, "params", "{\"type\":\"qq\",\"openid\":\"O1\",\"device\":\"android\"}")
                .getAsJsonObject("data");
        JsonObject rules = call("GET", "common/authorize/user_rules", null, null, token.get("token").getAsString()).getAsJsonObject("data");
        assertTrue(rules.getAsJsonArray("rules").toString().contains("app:poster_template:post"));
        assertEquals(-3000, call("GET", "common/authorize/user_rules", null, null, null).get("code").getAsInt());
    }

    @Test
    public void multipartUploadIsStoredAndServed() throws Exception {
        String boundary = "b0undary";
        String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"key\"\r\n\r\nposter/x.png\r\n"
                + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"x.png\"\r\nContent-Type: image/png\r\n\r\nPNGDATA\r\n"
                + "--" + boundary + "--\r\n";
        JsonObject up = call("POST", "common/upload/file", "multipart/form-data; boundary=" + boundary, body.getBytes(StandardCharsets.UTF_8), null);
        assertEquals("https://cdn.example/upload/poster/x.png", up.getAsJsonObject("data").get("url").getAsString());
        String id = post("storage/storage/add", null, "md5", "m1", "url", "https://cdn.example/upload/poster/x.png", "result_id", "true")
                .get("data").getAsString();
        try (Response file = client.newCall(new Request.Builder().url(server.url() + "/api/rest/storage/storage/"
                + Long.toHexString(Long.parseLong(id) + 9999)).build()).execute()) {
            assertEquals("PNGDATA", file.body().string());
        }
    }

    @Test
    public void publishedTemplateGoesToReviewAndChangesStatus() throws Exception {
        long id = post("app/poster/template", null, "param", "{\"md5\":\"abc\",\"ratio\":100,\"data\":\"{\\\"w\\\":10,\\\"h\\\":10}\"}")
                .get("data").getAsLong();
        assertTrue(call("GET", "app/posters/template_storage?status=10&page=0", null, null, null).toString().contains("\"id\":" + id + ","));
        post("app/posters/template", null, "ids", String.valueOf(id), "param", "{\"action\":\"storage_status\",\"status\":1}");
        assertTrue(call("GET", "app/posters/template_storage?status=1&page=0", null, null, null).toString().contains("\"id\":" + id + ","));
        assertEquals(id, post("app/poster/exist", null, "param", "{\"type\":\"template\",\"md5\":\"abc\"}").get("data").getAsLong());
    }

    @Test
    public void listsArePagedFromTheStore() throws Exception {
        JsonObject page = call("GET", "app%2Flists%2Fposter_category%3Fid=1?page=0&base=&full=false&order=0&params=&r=1", null, null, null);
        assertEquals(2, page.getAsJsonArray("data").size());
        assertEquals(101, page.getAsJsonArray("data").get(0).getAsJsonObject().get("cate").getAsInt());
        assertEquals(1, call("GET", "app/resources/photo?g=unsplash&limit=36&q=sea&page=0", null, null, null).getAsJsonArray("data").size());
    }

    @Test
    public void dailyCardAndItsTemplate() throws Exception {
        JsonObject cards = call("GET", "app/hearty/date?date=20260101", null, null, null);
        assertEquals("20260101", cards.get("msg").getAsString());
        long tid = cards.getAsJsonArray("data").get(0).getAsJsonObject().get("tid").getAsLong();
        JsonObject templates = call("PATCH", "app/poster/templates", "application/json",
                ("[{\"id\":" + tid + "}]").getBytes(StandardCharsets.UTF_8), null);
        assertTrue(templates.getAsJsonArray("data").get(0).getAsJsonObject().get("data").getAsString().contains("\"w\""));
    }

    @Test
    public void adEndpointsAnswerNoAd() throws Exception {
        assertEquals(0, call("GET", "app/media/splash?appid=a&id=splash&size=2", null, null, null).getAsJsonArray("data").size());
    }
}
