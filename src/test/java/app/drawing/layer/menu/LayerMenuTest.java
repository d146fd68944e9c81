/*
 * Robolectric tests with native graphics that open each layer menu of DrawingEditerActivity
 * through the Editor helpers, act on its panel and assert on the selected layer's element. Some
 * tests also draw the result into a Bitmap and read pixels. The add helper wraps an element in a
 * layer controller, inserts it into the page and selects it, which is the state the layer menus
 * act on. Fonts, masks and other fetched resources come from the TestServer stub, and Ui.until
 * polls for loads that finish later.
 */
package app.drawing.layer.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlazo.R;
import com.fenlazo.TestServer;
import com.fenlazo.Ui;
import com.fenlazo.module.drawing.adapter.ColorSelectAdapter;
import com.fenlazo.module.drawing.fragment.data.ColorSelectMenuFragment;
import com.fenlazo.module.drawing.fragment.layer.LayerAlphaFragment;
import com.fenlazo.module.drawing.fragment.layer.LayerAttributeFragment;
import com.fenlazo.module.drawing.fragment.layer.LayerDeepFragment;
import com.fenlazo.module.drawing.fragment.layer.LayerFlipFragment;
import com.fenlazo.module.drawing.fragment.layer.LayerRelationFragment;
import com.fenlazo.module.drawing.fragment.data.ResourceDataViewFragment;
import com.fenlazo.module.drawing.fragment.layer.image.ImageLayerFilterFragment;
import com.fenlazo.module.drawing.fragment.layer.image.ImageLayerShadeFragment;
import com.fenlazo.module.drawing.fragment.layer.qrcode.QRCodeLayerLevelFragment;
import com.fenlazo.module.drawing.fragment.layer.text.TextLayerEffectsFragment;
import com.fenlazo.module.drawing.fragment.layer.text.TextLayerFontFragment;
import com.fenlazo.module.drawing.fragment.layer.text.TextLayerSizeFragment;
import com.fenlazo.module.drawing.fragment.layer.text.TextLayerStyleFragment;
import com.fenlazo.ui.crop.ImageCropView;
import com.fenlazo.ui.dialog.common.ConfirmDialogFragment;
import com.fenlazo.ui.drawing.DrawingEditerActivity;
import com.fenlazo.ui.drawing.Editor;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;


import app.design.layer.ImageElement;
import app.design.layer.QrCodeElement;
import app.design.layer.ShapeElement;
import app.design.layer.TextElement;
import app.image2.TextLayouter;
import app.kit.ui.picker.resource.bean.PickedResource;
import app.layer2.BitmapLayer;
import app.layer2.Layer;
import app.layer2.LayerUtils;
import app.layer2.SvgController;
import app.layer2.TextPresenter;
import app.style.CropRect;
import design.page.PageModel;

/** The layer menus: text: edit, font, style, size, relation; image: mask, filter, tint, flip, scale lock, replace and crop (the masks panel too); shape and QR code; alpha, z-order, attributes, background to layer, copy, delete. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LayerMenuTest {

    @Rule
    public TestServer server = new TestServer();

    /**
     * Builds the controller for the element, inserts it into the page and selects it, then returns
     * the controller for later assertions.
     */
    private static Layer add(DrawingEditerActivity a, app.layer.Layer content) {
        Layer l = LayerUtils.createController(content);
        Editor.page(a).insertLayers(-1, l);
        Editor.select(a, l);
        return l;
    }

    @Test
    public void textEdits() {
        DrawingEditerActivity a = Editor.blank();
        Layer l = Editor.text(a, "Hello");
        TextElement text = (TextElement) l.getContent();
        Editor.menu(a, "edit");
        Editor.type(a, "World");
        assertEquals("World", text.getVal());

        Editor.menu(a, "text_style");
        Editor.clickTag(Editor.panel(a, TextLayerStyleFragment.class), "bold");
        // After bold is tapped, the lowest bit of the element's style flags is set.
        assertEquals(1, text.getStyle() & 1);

        Editor.menu(a, "text_size");
        // Calls the size panel's progress callback directly with 96. The element's text size then
        // becomes 96.
        Editor.panel(a, TextLayerSizeFragment.class).onProgressChanged(null, 96);
        assertEquals(96F, text.getSize(), 0F);

        Layer other = Editor.text(a, "Other");
        Editor.select(a, l);
        Editor.menu(a, "layer_relation");
        // Taps the first row of the relation list. The checks below show that the two text layers
        // then share a relation.
        Editor.tapItem(Editor.view(Editor.panel(a, LayerRelationFragment.class), R.id.recycler), 0);
        a.getSupportFragmentManager().popBackStackImmediate();
        // Lets pending UI work finish after the pop, before the link is checked.
        Ui.pump(2);
        assertEquals(text.getRelation(), other.getContent().getRelation());
        // Linking copies this layer's text onto the other layer.
        assertEquals("World", ((TextElement) other.getContent()).getVal());
        Editor.menu(a, "edit");
        Editor.type(a, "Linked");
        // Later edits of the first layer reach the linked layer too.
        assertEquals("Linked", ((TextElement) other.getContent()).getVal());
    }

    @Test
    public void savedTextOutlineKeepsItsColourAroundTheUnderline() {
        DrawingEditerActivity a = Editor.blank();
        TextElement text = (TextElement) Editor.text(a, "Hello").getContent();
        Editor.menu(a, "text_style");
        Editor.clickTag(Editor.panel(a, TextLayerStyleFragment.class), "underline");
        Editor.menu(a, "text_effects");
        // Row 1 of the effects list is the stroke effect.
        Editor.tapItem(Editor.view(Editor.panel(a, TextLayerEffectsFragment.class), R.id.recycler), 1);
        assertEquals("stroke", text.getEffects());
        text.getEffects_val().put("c1", Color.RED); // as the value panel's colour list sets it
        // A Gson round trip stands in for saving and reopening. The outline colour must survive
        // it.
        text = new Gson().fromJson(new Gson().toJson(text), TextElement.class); // saved and opened again
        // Spaces draw no glyph, so only the underline and its outline reach the bitmap.
        Paint paint = new Paint();
        TextLayouter.LayoutResult layout = new TextLayouter().layout(paint, text, "    ");
        TextLayouter.Segment line = layout.segments.get(0);
        // The bitmap is sized to hold the laid-out line plus a margin, so pixels next to the
        // underline can be read.
        Bitmap bitmap = Bitmap.createBitmap((int) line.endX + 10, (int) line.startY + 60, Bitmap.Config.ARGB_8888);
        paint.setColor(Color.BLACK);
        // Draws the stroke effect from the reloaded effect name and values onto the bitmap, with a
        // black paint.
        TextPresenter.createEffect(text.getEffects(), text.getEffects_val()).draw(new Canvas(bitmap), paint, layout, text.getSize());
        int x = (int) (line.startX + line.endX) / 2;
        // The underline itself is drawn in the paint's black at the line's y.
        assertEquals(Color.BLACK, bitmap.getPixel(x, (int) line.startY));
        // The line is size / 15 wide; its outline reaches further, in the outline's colour.
        assertEquals(Color.RED, bitmap.getPixel(x, (int) (line.startY - text.getSize() * 0.07F)));
    }

    @Test
    public void textFontIsFetchedAndApplied() {
        DrawingEditerActivity a = Editor.blank();
        TextPresenter l = (TextPresenter) Editor.text(a, "Hello");
        Editor.menu(a, "text_font");
        // Row 3 of the font list is the entry whose key is font_mono.
        Editor.tapItem(Editor.view(Editor.panel(a, TextLayerFontFragment.class), R.id.recycler), 3);
        // The font is fetched before it is applied, so the test waits until the layer's paint has
        // a typeface.
        Ui.until(() -> l.getPaint().getTypeface() != null);
        assertEquals("font_mono", l.getContent().getFont().getKey());
        Paint mono = new Paint(l.getPaint()), plain = new Paint(l.getPaint());
        mono.setTypeface(Typeface.createFromFile("stubs/server/data/files/resource/font/font_mono"));
        plain.setTypeface(null);
        // The width of iiWW must match the served font file exactly and differ from the default
        // typeface. The sample mixes narrow and wide letters, so typefaces with different advance
        // widths measure it differently.
        assertEquals(mono.measureText("iiWW"), l.getPaint().measureText("iiWW"), 0F);
        assertNotEquals(plain.measureText("iiWW"), l.getPaint().measureText("iiWW"), 0F);
    }

    @Test
    public void imageMaskIsFetchedOntoTheLayer() throws Exception {
        DrawingEditerActivity a = Editor.blank();
        // A solid red 64 by 64 PNG in a temp file becomes the layer's image, so masked and
        // unmasked pixels are easy to tell apart.
        File png = Files.createTempFile("image", ".png").toFile();
        Bitmap red = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        BitmapLayer l = (BitmapLayer) add(a, ImageElement.create(720, 1280, Uri.fromFile(png).toString(), 1F, new CropRect(0, 0, 1, 1), 0.3F));
        Editor.menu(a, "image_shade");
        Editor.panel(a, ImageLayerShadeFragment.class);
        Ui.until(() -> {
            ResourceDataViewFragment list = Editor.find(a, ResourceDataViewFragment.class);
            return list != null && list.getPresenter() != null && list.getPresenter().getAdapter().getItemCount() > 0;
        });
        Editor.tapItem((RecyclerView) Editor.find(a, ResourceDataViewFragment.class).getPresenter().getContentView(), 0);
        // The tapped mask's id, as a string, becomes the element's shade.
        assertEquals("401", l.getContent().getShade());
        // the served mask (a disc) clears the image's corners and keeps its middle
        Bitmap drawn = Bitmap.createBitmap((int) l.getContent().getContentW(), (int) l.getContent().getContentH(), Bitmap.Config.ARGB_8888);
        // The mask loads asynchronously, so drawing repeats until the corner pixel is transparent
        // and the centre is still red.
        Ui.until(() -> {
            // The bitmap is cleared before each try, so pixels from an earlier draw cannot satisfy
            // the check.
            drawn.eraseColor(Color.TRANSPARENT);
            l.drawContent(new Canvas(drawn), false, l.getContent(), l.getPaint(), null);
            return drawn.getPixel(1, 1) == Color.TRANSPARENT && drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2) == Color.RED;
        });
    }

    @Test
    public void imageEdits() {
        DrawingEditerActivity a = Editor.blank();
        Layer l = add(a, ImageElement.create(720, 1280, "file:///a.png", 1F, new CropRect(0, 0, 1, 1), 0.3F));
        Editor.menu(a, "layer_flip");
        Editor.clickTag(Editor.panel(a, LayerFlipFragment.class), "horizontal_flip");
        // horizontal_flip sets flipX on the element.
        assertTrue(l.getContent().isFlipX());

        Editor.menu(a, "image_tint");
        RecyclerView colours = Editor.view(Editor.panel(a, ColorSelectMenuFragment.class), R.id.recycler);
        // Tapping the last colour puts a shader, which is the tint, on the element.
        Editor.tapItem(colours, colours.getAdapter().getItemCount() - 1);
        assertNotNull(l.getContent().getShader());

        Editor.menu(a, "image_filter");
        RecyclerView filters = Editor.view(Editor.panel(a, ImageLayerFilterFragment.class), R.id.recycler);
        Editor.tapItem(filters, 1);
        assertTrue(((ImageElement) l.getContent()).isFiltesValid());
        // the tint stays in the layer's data through the filter and a zoom, which reload the same image
        ((BitmapLayer) l).updateIndex("zoom", 1);
        assertNotNull(l.getContent().getShader());

        // layer_scale toggles the scale lock, so the value after the menu differs from the value
        // before.
        boolean locked = l.getContent().isLockScale();
        Editor.menu(a, "layer_scale");
        assertNotEquals(locked, l.getContent().isLockScale());

        Editor.menu(a, "image_change");
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        // The picker result carries only the data extra. The checks below show that it replaces
        // the selected layer's image instead of adding a layer.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent()
                .putExtra("data", new PickedResource(1, 1, "file:///b.png", null, false, true)));
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent()
                .putExtra("data", new ImageCropView.CropConfig("file:///b.png", 1F, false, 0, 0, 0.5F, 0.5F, 0)));
        assertEquals("file:///b.png", ((ImageElement) l.getContent()).getUri());
        // The replaced image's shader is gone, so the tint does not carry over.
        assertNull("a new image drops the tint", l.getContent().getShader());
        assertEquals(0.5F, ((ImageElement) l.getContent()).getCrop().right, 0F);
        // Replacing the image keeps a single layer.
        assertEquals(1, Editor.page(a).getLayerCount());
    }

    @Test
    public void shapeColourFlipAndQrCode() throws Exception {
        DrawingEditerActivity a = Editor.blank();
        File svg = Files.createTempFile("shape", ".svg").toFile();
        // A two-colour SVG with a red square top left and a green square bottom right, so the
        // shape gets two indexed colours.
        Files.write(svg.toPath(), ("<?xml version=\"1.0\"?><svg xmlns=\"http://www.w3.org/2000/svg\" viewBox=\"0 0 10 10\">"
                + "<path fill=\"#ff0000\" d=\"M0 0H5V5H0z\"/><path fill=\"#00ff00\" d=\"M5 5H10V10H5z\"/></svg>").getBytes());
        SvgController shape = (SvgController) add(a, ShapeElement.create(720, 1280, Uri.fromFile(svg).toString(), 1F, 0.3F));
        // The SVG is parsed asynchronously, so this waits until both path colours are indexed.
        Ui.until(() -> shape.getIndexColors().size() == 2);
        // Deselects and reselects the shape once its colours are indexed, before its menu is
        // opened.
        Editor.select(a, null);
        Editor.select(a, shape);
        Editor.menu(a, "path_color");
        RecyclerView colours = Editor.view(Editor.panel(a, ColorSelectMenuFragment.class), R.id.recycler);
        int last = colours.getAdapter().getItemCount() - 1;
        Editor.tapItem(colours, last);
        // The path colour menu changes only the first indexed colour. The second stays green,
        // 0xff00ff00.
        assertEquals(((ColorSelectAdapter) colours.getAdapter()).getItem(last), shape.getIndexColors().get(0));
        assertEquals(0xff00ff00, (int) shape.getIndexColors().get(1));
        Editor.menu(a, "layer_flip");
        Editor.clickTag(Editor.panel(a, LayerFlipFragment.class), "vertical_flip");
        assertTrue(shape.getContent().isFlipY());

        QrCodeElement qe = new QrCodeElement();
        qe.resize(10, 10, 200, 200);
        qe.setVal("abc");
        add(a, qe);
        Editor.menu(a, "qrcode_edit");
        Editor.type(a, "https://poster.example/");
        assertEquals("https://poster.example/", qe.getVal());
        Editor.menu(a, "qrcode_logo");
        // The logo menu starts the gallery pick later, so this waits until it is queued.
        Ui.until(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        Intent gallery = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///logo.png")));
        assertEquals("file:///logo.png", qe.getLogo_uri());
        // Setting the logo keeps the QR text.
        assertEquals("https://poster.example/", qe.getVal());
        // Pops one back stack entry before the level menu is opened.
        a.getSupportFragmentManager().popBackStackImmediate();
        Editor.menu(a, "qrcode_level");
        Editor.clickTag(Editor.panel(a, QRCodeLayerLevelFragment.class), "h");
        assertEquals("h", qe.getLevel());
    }

    @Test
    public void alphaOrderAttributesCopyDelete() {
        DrawingEditerActivity a = Editor.blank();
        PageModel page = Editor.page(a);
        Layer first = Editor.text(a, "First");
        Editor.text(a, "Second");
        Editor.select(a, first);
        // Runs pending UI work before the toolbar's alpha button is clicked.
        Ui.pump(7);
        a.findViewById(R.id.id_alpha).performClick();
        Ui.pump(2);
        // Progress 40 becomes alpha 0.4, so the slider works in percent.
        Editor.panel(a, LayerAlphaFragment.class).onProgressChanged(null, 40, true);
        assertEquals(0.4F, first.getContent().getAlpha(), 0.001F);

        Editor.menu(a, "layer_deep");
        Editor.clickTag(Editor.panel(a, LayerDeepFragment.class), "top");
        // top moves the first layer to the last index, 1 of two, so later indexes are higher in
        // the stack.
        assertSame(first, page.getLayers().get(1));

        Editor.menu(a, "layer_attribute");
        Editor.click(Editor.panel(a, LayerAttributeFragment.class), R.id.id_edit_name);
        Editor.type(a, "title");
        assertEquals("title", first.getContent().getName());

        Ui.pump(7);
        a.findViewById(R.id.id_copy).performClick();
        // Copying adds a third layer at index 2.
        assertEquals(3, page.getLayerCount());
        // The copy's name is the original name, title, followed by a fixed suffix.
        assertEquals("title复制", page.getLayers().get(2).getContent().getName());

        Editor.select(a, first);
        Ui.pump(7);
        a.findViewById(R.id.id_delete).performClick();
        Ui.pump(2);
        // The layer is deleted only after the confirm dialog's submit button is clicked.
        Editor.click(Editor.panel(a, ConfirmDialogFragment.class), R.id.submit);
        assertEquals(2, page.getLayerCount());
        assertFalse(page.containsLayer(first));

        // Gives the background an image so that it can be turned into a layer.
        page.getBackground().setUriWithCrop("file:///bg.png", null);
        a.presenter.showBackgroundMenu(true);
        Editor.menu(a, "layer_attribute");
        Editor.click(Editor.panel(a, LayerAttributeFragment.class), R.id.id_convert_layer);
        // Converting adds the background image as a new layer at index 0, the bottom, and clears
        // the background's uri.
        assertEquals(3, page.getLayerCount());
        assertEquals("file:///bg.png", ((ImageElement) page.getLayers().get(0).getContent()).getUri());
        // The new layer is a BitmapLayer but not a PlainBitmapLayer.
        assertTrue(page.getLayers().get(0) instanceof app.layer2.BitmapLayer && !(page.getLayers().get(0) instanceof app.layer2.PlainBitmapLayer));
        assertTrue(android.text.TextUtils.isEmpty(page.getBackground().getContent().getUri()));
    }
}
