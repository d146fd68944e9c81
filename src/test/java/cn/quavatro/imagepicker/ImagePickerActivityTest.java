/*
 * Drives the image picker end to end under Robolectric. Images are installed on the device, and
 * the picker is launched from a plain host activity with a callback. Its cells are measured and
 * tapped, the preview is opened with a parcelled copy of its intent, and the preview's result is
 * fed back into the picker. The picker's result reaches the test twice, through the callback list
 * and through its own result intent, and both must agree. A second test checks the calls that must
 * start nothing.
 */
package cn.quavatro.imagepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlazo.App;
import com.fenlazo.Ui;
import com.fenlazo.ui.picker.DeviceImages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import app.picker.ImagePicker;
import app.picker.model.MediaItem;

/** The multi-image picker: device images in a grid of sized cells, a capped selection, the preview's edit and the result. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagePickerActivityTest {

    /** The intent as another activity gets it: through a parcel, so its extras are copies. */
    private static Intent parcelled(Intent intent) {
        // Writing and then rewinding to position 0 lets createFromParcel read from the start;
        // recycle returns the parcel to the pool once the copy exists.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    @Test
    public void pickTwoOfThreeEditInPreviewAndSubmit() throws Exception {
        Ui.agreed();
        DeviceImages.install(new int[]{30, 60}, new int[]{200, 100}, new int[]{50, 50});
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<MediaItem> result = new ArrayList<>();
        // The cap of 2 and the callback are set before start; addAll collects whatever list the
        // picker finally delivers.
        assertTrue(ImagePicker.create().useDefaultBucket().setMaxCount(2).startFromContextWithCallback(host, result::addAll));
        ImagePickerActivity picker = Ui.open(ImagePickerActivity.class, Ui.started(host, ImagePickerActivity.class));
        RecyclerView grid = picker.findViewById(R.id.grid);
        // Images load asynchronously, so the grid is polled until all three installed images have
        // cells.
        Ui.until(() -> grid.getAdapter().getItemCount() >= 3);
        // a cell is as big as its placeholder gives it, and the image fills it under the badge
        ViewGroup cell = (ViewGroup) grid.getLayoutManager().findViewByPosition(0);
        // The floor is 100 dp converted to pixels, e.g. 100 × density 2.0 = 200 px.
        assertTrue(cell.getHeight() >= 100 * picker.getResources().getDisplayMetrics().density);
        assertEquals(cell.getHeight(), cell.getChildAt(0).getHeight());
        assertEquals("All images", ((TextView) picker.findViewById(R.id.title)).getText().toString());

        // three taps on a cap of two: the first pick (id 3, the newest) is dropped
        for (int i = 0; i < 3; i++) Ui.tap(picker, grid.getLayoutManager().findViewByPosition(i));
        // The label counts against the cap, so after the third tap it still reads two of two.
        assertEquals("完成 (2/2)", ((TextView) picker.findViewById(R.id.submit)).getText().toString());

        // Thread.sleep lets real time pass, which pumping the looper does not, between the taps
        // and the preview click.
        Thread.sleep(600);
        picker.findViewById(R.id.preview).performClick();
        Intent open = Ui.started(picker, ImagePreviewActivity.class);
        ImagePreviewActivity preview = Ui.open(ImagePreviewActivity.class, parcelled(open));
        assertEquals("1 / 2", ((TextView) preview.findViewById(R.id.title)).getText().toString());
        // Toggles the shown image out of the selection so one of the two picks remains; the checks
        // below show it is id 1.
        preview.findViewById(R.id.select).performClick();
        Thread.sleep(600);
        preview.findViewById(R.id.submit).performClick();
        assertTrue(preview.isFinishing());

        // The request intent, the preview's code and its parcelled result go to the picker as its
        // activity result, which fires the callback and sets the picker's own result.
        shadowOf(picker).receiveResult(open, shadowOf(preview).getResultCode(), parcelled(shadowOf(preview).getResultIntent()));
        assertEquals(1, result.size());
        assertEquals(1, result.get(0).getId());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The picker's "data" extra must equal the list the callback received.
        assertEquals(result, shadowOf(picker).getResultIntent().getSerializableExtra("data"));
    }

    @Test
    public void noBucketOrNoSelectionOpensNothing() {
        Ui.agreed();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Without useDefaultBucket the builder refuses to start, returning false and launching no
        // activity.
        assertFalse(ImagePicker.create().setMaxCount(2).startFromContext(host));
        assertNull(shadowOf(host).getNextStartedActivity());
        // An empty selection likewise opens no preview.
        ImagePreviewActivity.startPreview(host, new ArrayList<>());
        assertNull(shadowOf(host).getNextStartedActivity());
        // a preview without its selection closes at once
        assertTrue(Robolectric.buildActivity(ImagePreviewActivity.class).setup().get().isFinishing());
    }
}
