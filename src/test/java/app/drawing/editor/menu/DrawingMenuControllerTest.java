/*
 * Robolectric tests with native graphics that drive DrawingEditerActivity through the Editor
 * helpers and the TestServer stub. They open menus, tap panel items and answer the picker and crop
 * activities with ShadowActivity results, then check the PageModel's layers and background. Each
 * image flow here has two steps: the ResourcePickerActivity result, then an ImageCropActivity
 * result carrying an ImageCropView.CropConfig. Ui.until waits for lists, layers and uris that load
 * asynchronously.
 */
package app.drawing.editor.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlazo.R;
import com.fenlazo.TestServer;
import com.fenlazo.Ui;
import com.fenlazo.module.drawing.adapter.ColorSelectAdapter;
import com.fenlazo.module.drawing.fragment.common.pager.LayerEditPagerFragment;
import com.fenlazo.module.drawing.fragment.data.ColorSelectMenuFragment;
import com.fenlazo.module.drawing.fragment.data.ResourceDataViewFragment;
import com.fenlazo.module.drawing.fragment.layer.background.BackgroundLayerImageEditFragment;
import com.fenlazo.ui.crop.ImageCropActivity;
import com.fenlazo.ui.crop.ImageCropView;
import com.fenlazo.ui.drawing.DrawingEditerActivity;
import com.fenlazo.ui.drawing.Editor;
import com.fenlazo.ui.picker.ResourcePickerActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import app.design.layer.ImageElement;
import app.kit.ui.picker.resource.bean.PickedResource;
import app.layer2.Layer;
import app.layer2.LayerUtils;
import app.obb.ObbLoader;
import app.style.CropRect;
import app.layer2.TextPresenter;
import design.page.PageModel;

/** Adding text, image and sticker layers; background colour and image; the sticker, background and quick layer edit panels; the StateHandler round trip of the editor state. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingMenuControllerTest {

    @Rule
    public TestServer server = new TestServer();

    @Test
    public void addsTextImageAndBackgroundColour() {
        DrawingEditerActivity a = Editor.blank();
        PageModel page = Editor.page(a);
        // The add-layer button opens the add menu, and Editor.menu then chooses its text entry.
        a.findViewById(R.id.id_drawing_btn_add_layer).performClick();
        Editor.menu(a, "text");
        Editor.type(a, "Added");
        // The first layer added sits at index 0 of the page's layers.
        assertEquals("Added", ((TextPresenter) page.getLayers().get(0)).getContent().getVal());

        // The add menu is opened again through the presenter, here for the image entry.
        a.presenter.showAddLayerMenu();
        Editor.menu(a, "image");
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ResourcePickerActivity.class.getName(), pick.intent.getComponent().getClassName());
        // Answers the picker with a picked file and param add. This makes the activity start the
        // crop activity next.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("param", "add")
                .putExtra("data", new PickedResource(1, 1, "file:///photo.png", null, false, true)));
        ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ImageCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The crop result returns the same uri, and the editor adds it as a new image layer.
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent()
                .putExtra("data", new ImageCropView.CropConfig("file:///photo.png", 1F, false, 0, 0, 1, 1, 0)));
        // The image becomes the second layer, above the text at index 0.
        assertEquals("file:///photo.png", ((ImageElement) page.getLayers().get(1).getContent()).getUri());

        a.presenter.showBackgroundMenu(true);
        Editor.menu(a, "background_color");
        RecyclerView colours = Editor.view(Editor.panel(a, ColorSelectMenuFragment.class), R.id.recycler);
        // The last colour in the list is tapped. The page background must then hold exactly that
        // adapter item.
        int last = colours.getAdapter().getItemCount() - 1;
        Editor.tapItem(colours, last);
        assertEquals(((ColorSelectAdapter) colours.getAdapter()).getItem(last), page.getBackground().getContent().getBackground());
    }

    @Test
    public void pickedBackgroundIsCroppedToTheCanvasRatioAndReplacesTheBackground() {
        DrawingEditerActivity a = Editor.blank();
        // Calls onActivityResult directly with request code 1001 and param background. The picked
        // resource's second uri is what gets cropped, not its empty first one.
        a.onActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("param", "background")
                .putExtra("data", new PickedResource(1, 1, "", "file:///icon.png", false, true)));
        ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        ImageCropView.CropConfig config = (ImageCropView.CropConfig) crop.intent.getSerializableExtra("data");
        assertEquals("file:///icon.png", config.uri);
        // The crop ratio is the blank canvas's width over its height, 720 / 1280 = 0.5625.
        assertEquals(720F / 1280F, config.ratio, 0.0001F);
        // The flag extra sends the crop result back to the background and not to a layer.
        assertEquals("background", crop.intent.getStringExtra("flag"));
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("flag", "background")
                .putExtra("data", new ImageCropView.CropConfig("file:///icon.png", config.ratio, false, 0, 0, 1, 1, 0)));
        assertEquals("file:///icon.png", Editor.page(a).getBackground().getContent().getUri());
        // The background is replaced in place, and no layer is added.
        assertEquals(0, Editor.page(a).getLayerCount());
    }

    @Test
    public void stickerPanelAddsTheTappedSticker() {
        DrawingEditerActivity a = Editor.blank();
        a.presenter.addElementFromMenu("sticker");
        // Waits until the sticker list has loaded more than one item before tapping the first.
        Ui.until(() -> {
            ResourceDataViewFragment list = Editor.find(a, ResourceDataViewFragment.class);
            return list != null && list.getPresenter().getAdapter().getItemCount() > 1;
        });
        ResourceDataViewFragment list = Editor.find(a, ResourceDataViewFragment.class);
        Editor.tapItem((RecyclerView) list.getPresenter().getContentView(), 0);
        Ui.until(() -> Editor.page(a).getLayerCount() == 1);
        // The new sticker layer's image uri ends with the path of the served sticker file.
        assertTrue(((ImageElement) Editor.page(a).getLayers().get(0).getContent()).getUri().endsWith("sticker/s1.png"));
    }

    /** Taps the first item of the shown resource list once it has loaded. */
    private static void tapFirstResource(DrawingEditerActivity a) {
        // The presenter can still be null just after the panel is shown, so it is checked before
        // its adapter is read.
        Ui.until(() -> {
            ResourceDataViewFragment list = Editor.find(a, ResourceDataViewFragment.class);
            return list != null && list.getPresenter() != null && list.getPresenter().getAdapter().getItemCount() > 0;
        });
        Editor.tapItem((RecyclerView) Editor.find(a, ResourceDataViewFragment.class).getPresenter().getContentView(), 0);
    }

    @Test
    public void backgroundPanelAppliesTheTappedImage() {
        DrawingEditerActivity a = Editor.blank();
        // Waits until ObbLoader can parse the background category list before the background image
        // panel is opened.
        Ui.until(() -> ObbLoader.parseJson("app_backgroundcate", List.class) != null);
        a.presenter.showBackgroundMenu(true);
        Editor.menu(a, "background_image");
        Editor.panel(a, BackgroundLayerImageEditFragment.class);
        tapFirstResource(a);
        // String.valueOf turns a uri that is still null into "null", so polling goes on instead of
        // throwing.
        Ui.until(() -> String.valueOf(Editor.page(a).getBackground().getContent().getUri()).endsWith("background/b1.png"));
    }

    @Test
    public void quickEditPagerEditsTextAndReplacesAnImage() {
        DrawingEditerActivity a = Editor.blank();
        Layer text = Editor.text(a, "Old");
        ImageElement image = ImageElement.create(720, 1280, "file:///a.png", 1F, new CropRect(0, 0, 1, 1), 0.3F);
        // Adds the image layer to the page, so the page holds the text and the image.
        Editor.page(a).insertLayers(-1, LayerUtils.createController(image));
        // With nothing selected, the text menu opens LayerEditPagerFragment, as the wait below
        // checks.
        Editor.select(a, null);
        Editor.menu(a, "text");
        Ui.until(() -> Editor.find(a, LayerEditPagerFragment.class) != null);
        RecyclerView rows = (RecyclerView) Editor.find(a, LayerEditPagerFragment.class).requireView();
        // Taps row 1 of the pager's list to edit the text layer.
        Editor.tapItem(rows, 1);
        Editor.type(a, "New");
        assertEquals("New", ((TextPresenter) text).getContent().getVal());

        // Pops the whole back stack, so the image menu opens without the text panels above it.
        a.getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        Editor.menu(a, "image");
        Ui.until(() -> Editor.find(a, LayerEditPagerFragment.class) != null);
        // rows: the add cell, the background, then the image layers
        Editor.tapItem((RecyclerView) Editor.find(a, LayerEditPagerFragment.class).requireView(), 2);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ResourcePickerActivity.class.getName(), pick.getComponent().getClassName());
        // The param the editor put on the picker intent is returned as it was, so the result is
        // handled for the same request.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("param", pick.getStringExtra("param"))
                .putExtra("data", new PickedResource(1, 1, "file:///b.png", null, false, true)));
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("flag", crop.getStringExtra("flag"))
                .putExtra("data", new ImageCropView.CropConfig("file:///b.png", 1F, false, 0, 0, 1, 1, 0)));
        // The existing ImageElement object is updated in place with the new uri.
        assertEquals("file:///b.png", image.getUri());
        // Replacing the image keeps the count at two layers.
        assertEquals(2, Editor.page(a).getLayerCount());
    }

    @Test
    public void stateRoundTrip() {
        DrawingEditerActivity a = Editor.blank();
        Editor.text(a, "Saved");
        a.presenter.getDrawingView().setScaleX(2F);
        HashMap<String, Serializable> state = new HashMap<>();
        // collectState writes the editor's layers and view scale into the map. applyState on a
        // second blank editor restores them.
        assertTrue(a.collectState(new Bundle(), state));

        DrawingEditerActivity b = Editor.blank();
        assertTrue(b.applyState(new Bundle(), state));
        assertEquals(1, Editor.page(b).getLayerCount());
        assertEquals("Saved", ((TextPresenter) Editor.page(b).getLayers().get(0)).getContent().getVal());
        // The drawing view's scale of 2 comes back exactly.
        assertEquals(2F, b.presenter.getDrawingView().getScaleX(), 0F);
    }
}
