/*
 * Checks how ContentMapper turns share contents into the parameter Bundle that a QqParamsBuilder
 * fills, for the two targets named qq and qzone. A content that cannot be shared on a target maps
 * to null instead of a partial bundle. Subclasses such as VideoContent and LinkContent keep their
 * own req_type instead of the WebContent one. Image contents must go out as local copies of files
 * that exist.
 */
package app.share.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Bundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;

import app.core.AppContext;
import app.share.content.ImageContent;
import app.share.content.LinkContent;
import app.share.content.TextContent;
import app.share.content.VideoContent;
import app.share.content.WebContent;
import app.share.wechat.QqParamsBuilder;

/** The share contents as a platform converter maps them: type order, validity, images. */
@RunWith(RobolectricTestRunner.class)
public class ContentConverterTest {

    /**
     * Both targets use the same mapper type; only the builder's name argument differs.
     */
    private final ContentMapper<Bundle> qq = new ContentMapper<>(new QqParamsBuilder("qq"));
    private final ContentMapper<Bundle> qzone = new ContentMapper<>(new QqParamsBuilder("qzone"));

    @Before
    public void attach() {
        AppContext.attach(RuntimeEnvironment.getApplication());
    }

    @Test
    public void dispatchByTypeAndValidity() throws Exception {
        // A web content with only a title, and an image content with no image, are invalid and
        // yield null.
        assertNull(qq.apply(new WebContent("title", null, null, null, null)));
        assertNull(qq.apply(new ImageContent()));
        // a video and a mini-program link are web contents too, but keep their own form
        assertEquals(2, qq.apply(new VideoContent("t", "d", null, "http://i/1.png", "http://page", "http://v/1.mp4")).getInt("req_type"));
        assertEquals(7, qq.apply(new LinkContent("t", "d", null, "http://i/1.png", "http://page", "n", "app", "/p", null)).getInt("req_type"));
        Bundle web = qzone.apply(new WebContent("t", "d", null, "http://i/1.png", "http://page"));
        assertEquals(1, web.getInt("req_type"));
        // The qzone bundle carries the thumbnail as a one-element imageUrl list.
        assertEquals(Collections.singletonList("http://i/1.png"), web.getStringArrayList("imageUrl"));
        // plain text goes to Qzone only
        assertNull(qq.apply(new TextContent("hi")));
        // The same text content is null for qq but becomes the summary for qzone.
        assertEquals("hi", qzone.apply(new TextContent("hi")).getString("summary"));
    }

    @Test
    public void imagesGoOutAsLocalCopies() throws Exception {
        File image = new File(Files.createTempDirectory("share").toFile(), "a.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // An 8 by 8 PNG is written so there is a real, readable file to share.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageContent content = new ImageContent(image.getPath(), null);
        // A second path that does not exist is added, and it is dropped: qzone ends up with only
        // one image.
        content.add(null, new File(image.getParentFile(), "missing.png").getPath());

        assertEquals(1, qzone.apply(content).getStringArrayList("imageUrl").size());
        String local = qq.apply(content).getString("imageLocalUrl");
        assertEquals(image.length(), new File(local).length());
        // The qq local path has the same length as the source but is a different path, so a copy
        // is sent and not the original file.
        assertTrue(!local.equals(image.getPath()));
        // When the only image is missing there is nothing to copy, and the mapping is null.
        assertNull(qq.apply(new ImageContent(new File(image.getParentFile(), "missing.png").getPath(), null)));
    }
}
