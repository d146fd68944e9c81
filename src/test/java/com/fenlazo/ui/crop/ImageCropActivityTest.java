package com.fenlazo.ui.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.fenlazo.App;
import com.fenlazo.R;
import com.fenlazo.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** Image crop: the centred frame of the wanted ratio, its handles and moves, and the result. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCropActivityTest {

    private ImageCropActivity activity;
    private ImageCropView view;
    /** the frame's corners in the view: a 400 x 200 image fits the view's width, a square frame sits in its middle */
    private float w, h;

    private ImageCropView.CropConfig open(String uri) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ImageCropView.CropConfig config = new ImageCropView.CropConfig(uri, 1f, true);
        ImageCropActivity.startWithFlag(host, "layer", config);
        activity = Robolectric.buildActivity(ImageCropActivity.class, Ui.started(host, ImageCropActivity.class)).setup().visible().get();
        view = activity.findViewById(R.id.crop_view);
        w = view.getWidth();
        h = view.getHeight();
        return config;
    }

    private ImageCropView.CropConfig openImage() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "wide.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageCropView.CropConfig config = open(Uri.fromFile(file).toString());
        // the view lays the frame out once the image has loaded
        Ui.until(config::isCropValid);
        Ui.pump(2);
        return config;
    }

    /** A finger's drag in steps of at most 4 px. */
    private void drag(float x, float y, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        int n = (int) Math.ceil(Math.max(Math.abs(dx), Math.abs(dy)) / 4);
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= n; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / n, y + dy * i / n, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + n * 10 + 10, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        Ui.pump(10);
    }

    private ImageCropView.CropConfig submit() throws Exception {
        Thread.sleep(600);
        activity.findViewById(R.id.submit).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("layer", shadowOf(activity).getResultIntent().getStringExtra("flag"));
        return (ImageCropView.CropConfig) shadowOf(activity).getResultIntent().getSerializableExtra("data");
    }

    @Test
    public void squareCropOfWideImageReturned() throws Exception {
        openImage();
        ImageCropView.CropConfig crop = submit();
        assertEquals(0.25f, crop.left, 0.01f);
        assertEquals(0.75f, crop.right, 0.01f);
        assertEquals(0f, crop.top, 0.01f);
        assertEquals(1f, crop.bottom, 0.01f);
        assertEquals(1f, crop.ratio, 0.01f);
    }

    @Test
    public void lockedCornerKeepsRatioDownToMinimumSize() throws Exception {
        openImage();
        // grabbed a little outside the corner: the handle is found where the drag passes the touch slop
        float right = w * 3 / 4 + 8, bottom = (h + w / 2) / 2 + 8;
        drag(right, bottom, -40, -10);
        ImageCropView.CropConfig crop = view.buildCropConfig();
        assertEquals(1f, crop.ratio, 0.01f);
        assertEquals(0.75f - 40 / w, crop.right, 0.01f);
        // a fraction of the image's height is twice one of its width for the same pixels
        assertEquals(2 * (crop.right - crop.left), crop.bottom - crop.top, 0.01f);

        drag(right - 40, bottom - 40, -300, -5);
        crop = submit();
        assertEquals(1f, crop.ratio, 0.01f);
        assertEquals(50 / w, crop.right - crop.left, 0.01f);
    }

    @Test
    public void frameMovedOffTheImageStaysInViewAndCovered() throws Exception {
        openImage();
        // to the right: the frame stops at the view's edge, which is the image's
        drag(w / 2, h / 2, w, 0);
        ImageCropView.CropConfig crop = view.buildCropConfig();
        assertEquals(1f, crop.right, 0.01f);
        assertEquals(0.5f, crop.left, 0.01f);
        // up: the frame stops at the view's top, above the image, and the image is moved back under it
        drag(w * 3 / 4, h / 2, 0, -h);
        crop = submit();
        assertEquals(0f, crop.top, 0.01f);
        assertEquals(1f, crop.bottom, 0.01f);
        assertEquals(1f, crop.ratio, 0.01f);
    }

    @Test
    public void rotatedImageIsZoomedToCoverTheFrame() throws Exception {
        openImage();
        // the degree bar's listener: the image turns under the square frame and grows to cover its corners
        activity.onDegreeChanged(45);
        Ui.pump(10);
        ImageCropView.CropConfig crop = submit();
        assertEquals(45f, crop.rotate, 0.01f);
        // the turned frame spans sqrt(2) times its side, the image height: the image is scaled by sqrt(2)
        float half = 0.5f / (float) Math.sqrt(2) / 2;
        assertEquals(0.5f - half, crop.left, 0.005f);
        assertEquals(0.5f + half, crop.right, 0.005f);
        assertEquals(0.5f - 2 * half, crop.top, 0.005f);
        assertEquals(0.5f + 2 * half, crop.bottom, 0.005f);
    }

    @Test
    public void noImageCancels() throws Exception {
        open("");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
