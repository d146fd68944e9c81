package transform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.fenlazo.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Layer filters as image layers apply them: by name and strength through TransformFactory. Sepia and haze
 * run on GPUImage, whose rendering the host's GPU stand-in (stubs/host) hands back unfiltered. The host has no
 * RenderScript runtime (stubs/host); the blur runs as on such a device, through its FastBlur fallback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TransformFactoryTest {

    /** Left half black, right half white. */
    private static Bitmap halves() {
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        for (int x = 0; x < 20; x++) for (int y = 0; y < 20; y++) bitmap.setPixel(x, y, Color.BLACK);
        return bitmap;
    }

    @Test
    public void blurAndGrayscaleReplaceTheLayerBitmap() {
        Bitmap input = halves();
        Bitmap blurred = TransformFactory.create("blur", 30).apply(input);
        assertTrue(input.isRecycled());
        assertEquals(40, blurred.getWidth());
        assertEquals(20, blurred.getHeight());
        int edge = Color.red(blurred.getPixel(19, 10));
        assertTrue("edge " + edge, edge > 20 && edge < 235);
        assertEquals(Color.WHITE, blurred.getPixel(39, 10));

        Bitmap red = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.argb(128, 255, 0, 0));
        Bitmap gray = TransformFactory.create("grayscale", 60).apply(red);
        int pixel = gray.getPixel(1, 1);
        assertEquals(Color.red(pixel), Color.green(pixel));
        assertEquals(Color.green(pixel), Color.blue(pixel));
        assertTrue(Color.red(pixel) > 0);
        assertEquals(128, Color.alpha(pixel), 1);
    }

    @Test
    public void sepiaAndHazeRunThroughGpuImageUnderTheirOwnCacheKeys() {
        BitmapTransformation sepia = TransformFactory.create("sepia", 60);
        BitmapTransformation haze = TransformFactory.create("haze", 60);
        assertTrue(sepia.getCacheKey().endsWith("GPUImageSepiaToneFilter"));
        assertTrue(haze.getCacheKey().endsWith("GPUImageHazeFilter"));
        for (BitmapTransformation transformation : new BitmapTransformation[] {sepia, haze}) {
            Bitmap input = halves();
            Bitmap output = transformation.apply(input);
            assertTrue(input.isRecycled());
            assertEquals(40, output.getWidth());
            assertEquals(20, output.getHeight());
        }
    }

    @Test
    public void strengthIsClampedAndUnknownNamesSkipped() {
        assertEquals(100, TransformFactory.create("blur", 500).strength);
        assertEquals(0, TransformFactory.create("blur", -5).strength);
        assertNull(TransformFactory.create("emboss", 50));
        assertNull(TransformFactory.create("", 50));
        // more than half strength shrinks the image before blurring: the result keeps its size
        Bitmap blurred = TransformFactory.create("blur", 80).apply(halves());
        assertEquals(40, blurred.getWidth());
        assertEquals(20, blurred.getHeight());
    }
}
