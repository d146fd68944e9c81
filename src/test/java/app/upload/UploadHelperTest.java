/*
 * Runs image uploads the way the publishers do, through ImageCache.uploadImage with the uploader
 * that UploadHelper picks for a scene, against the TestServer's storage list. publish runs the
 * upload on a single-thread executor so it stays off the main thread. Each test reads the storage
 * list's size first so it only looks at records it added. cache seeds ConfigManager with an upload
 * config, so the last test can check which uploader each client and parameter set yields.
 */
package app.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.fenlazo.App;
import com.fenlazo.TestServer;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import app.cache.ConfigManager;
import app.cache.files.ImageCache;
import app.poster.db.PosterDatabase;
import app.upload.uploader.impl.CommonUploader;
import app.upload.uploader.impl.OssUploader;
import cn.quavatro.core.bean.core.UploadConfig;

/** Upload of a publish's image as the publishers do it: the uploader the config names, file, storage record. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class UploadHelperTest {

    @Rule
    public TestServer server = new TestServer();

    @After
    public void release() {
        PosterDatabase.release();
    }

    private static File image(String name, int color) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // A solid 30 by 20 bitmap: two calls with the same colour give the same image content,
        // which the reuse case depends on.
        Bitmap bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** As ElementPublisher and TemplatePublisher call it, off the main thread. */
    private static String publish(File file) throws Exception {
        Callable<String> upload = () -> new ImageCache().uploadImage(UploadHelper.getUploader("poster"), file, 1,
                "image/jpeg", ".jpg", "poster", -1, true, null);
        // get blocks the test until the upload finishes and rethrows any exception it threw.
        return Executors.newSingleThreadExecutor().submit(upload).get();
    }

    @Test
    public void imageUploadedAndRecordedOnce() throws Exception {
        File file = image("cover.png", 0xFF3366CC);
        byte[] bytes = Files.readAllBytes(file.toPath());
        int seeded = server.server.get("storage").getAsJsonArray().size();
        String id = publish(file);
        // After a successful upload the source file no longer exists.
        assertFalse(file.exists());
        // The new record sits at index seeded, right after the records the server started with.
        JsonObject record = server.server.get("storage").getAsJsonArray().get(seeded).getAsJsonObject();
        assertEquals(record.get("id").getAsString(), id);
        String url = record.get("url").getAsString();
        // the key: the server's folder for the scene, the publisher's folder, the file's md5
        assertEquals("https://cdn.example/upload/poster/poster/" + record.get("md5").getAsString() + ".jpg", url);
        assertEquals("poster", record.get("scene").getAsString());
        // The stub serves the CDN path from its own address, so the stored bytes can be compared
        // with the PNG read before the upload, even though the key ends in .jpg.
        assertArrayEquals(bytes, new URL(server.server.url() + url.substring("https://cdn.example".length())).openStream().readAllBytes());

        // the same image again: its record is reused, nothing is uploaded twice
        assertEquals(id, publish(image("again.png", 0xFF3366CC)));
        // Across both publishes only one record was added.
        assertEquals(seeded + 1, server.server.get("storage").getAsJsonArray().size());
    }

    @Test
    public void missingFileUploadsNothing() throws Exception {
        int seeded = server.server.get("storage").getAsJsonArray().size();
        // A missing file yields a null id and leaves the storage list at its seeded size.
        assertNull(publish(new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.png")));
        assertEquals(seeded, server.server.get("storage").getAsJsonArray().size());
    }

    private static void cache(String scene, String client, String... params) {
        UploadConfig config = new UploadConfig();
        config.setClient(client);
        // The expiry is set an hour ahead in epoch seconds, so the cached config is not stale when
        // it is read.
        config.setExpiry(System.currentTimeMillis() / 1000 + 3600);
        Map<String, String> map = new HashMap<>();
        // Only the parameter names matter here; each one gets the value x.
        for (String key : params) map.put(key, "x");
        config.setParams(map);
        // The key is upload_config_ followed by the scene. The test depends on getUploader reading
        // this key for that scene.
        ConfigManager.getInstance().putWithExpiry("upload_config_" + scene, config, 600);
    }

    @Test
    public void uploaderFollowsTheConfigsClient() throws Exception {
        cache("oss", "oss", "url", "host", "policy", "OSSAccessKeyId", "Signature");
        // unsigned differs from oss only by the missing Signature, and that alone is enough to get
        // null.
        cache("unsigned", "oss", "url", "host", "policy", "OSSAccessKeyId");
        cache("qiniu", "qiniu", "url", "host");
        assertTrue(UploadHelper.getUploader("oss") instanceof OssUploader);
        assertNull(UploadHelper.getUploader("unsigned"));
        // A qiniu client with url and host gets no uploader here.
        assertNull(UploadHelper.getUploader("qiniu"));
        // no config held: the server's params are fetched, which name the common client
        assertTrue(Executors.newSingleThreadExecutor().submit(() -> UploadHelper.getUploader("avatar")).get() instanceof CommonUploader);
    }
}
