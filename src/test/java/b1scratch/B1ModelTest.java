package b1scratch;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import app.core.AppContext;
import app.design.layer.ImageElement;
import app.design.layer.QrCodeElement;
import app.drawing.project.Project;
import app.layer.LayerGroup;
import app.layer2.BitmapLayer;
import app.layer2.GroupLayer;
import app.layer2.Layer;
import app.layer2.LayerUtils;
import app.layer2.QrCodeController;
import app.parse.TemplateParser;
import app.style.CropRect;
import app.template.date.lunar.Lunar2Solar;
import app.template.date.lunar.LunarFormatter;
import design.page.PageModel;

// scratch (helper b1): page model and layer runtime; to be removed
@RunWith(RobolectricTestRunner.class)
public class B1ModelTest {
    @Test
    public void pageModel() throws Exception {
        AppContext.attach(RuntimeEnvironment.getApplication());
        String js = "{\"n\":\"t\",\"w\":400,\"h\":300,\"b\":{\"ct\":\"background\",\"x\":0,\"y\":0,\"w\":400,\"h\":300,\"b\":-1},"
                + "\"l\":[{\"ct\":\"group\",\"x\":10,\"y\":10,\"w\":200,\"h\":100,\"l\":[{\"ct\":\"text\",\"v\":\"hi\",\"x\":0,\"y\":0,\"w\":100,\"h\":40,\"s\":20},"
                + "{\"ct\":\"qrcode\",\"v\":\"abc\",\"x\":100,\"y\":0,\"w\":100,\"h\":100}]},"
                + "{\"ct\":\"text\",\"v\":\"second\",\"x\":0,\"y\":200,\"w\":200,\"h\":40,\"s\":20}]}";
        Project p = new TemplateParser().parseTemplate(new JSONObject(js), null);
        assertEquals(2, ((LayerGroup) p.getLayers().get(0)).getLayers().size());
        PageModel page = new PageModel();
        page.load(p);
        assertEquals(2, page.getLayerCount());
        assertFalse(page.hasChanged());
        Layer second = page.getLayers().get(1);
        second.move(5, 5);
        assertTrue(page.hasChanged());

        GroupLayer g = page.groupLayers(page.getLayers().get(0), second);
        assertNotNull(g);
        assertEquals(1, page.getLayerCount());
        assertTrue(page.containsLayer(second));
        assertTrue(page.ungroupLayer(g));
        assertEquals(2, page.getLayerCount());

        Bitmap b = page.exportBitmap(Bitmap.Config.ARGB_8888, 200, null);
        assertEquals(150, b.getHeight());

        QrCodeController qr = new QrCodeController(new QrCodeElement());
        qr.getContent().setVal("text");
        qr.setVal2("");
        qr.loadLogo("file:///nowhere/logo.png");
        assertEquals("file:///nowhere/logo.png", qr.getContent().getLogo_uri());
        assertEquals("text", qr.getContent().getVal());

        ImageElement ie = new ImageElement();
        ie.resize(0, 0, 100, 100);
        BitmapLayer bl = (BitmapLayer) LayerUtils.createController(ie);
        bl.setUriWithCrop("file:///nowhere/a.png", new CropRect(0, 0, 0.5f, 0.5f, 0));
        assertNotNull(ie.getCrop());
        assertEquals(0.5f, ie.getCrop().right, 0.001f);

        Calendar c = Calendar.getInstance();
        c.set(2024, 1, 10);
        Lunar2Solar l = Lunar2Solar.solar2Lunar(c);
        assertEquals("甲辰", LunarFormatter.yearCycleName(l.getLunarYear()));
        assertEquals("正月", LunarFormatter.monthName(l.getLunarMonth()));
        assertEquals("初一", LunarFormatter.dayName(l.getDayOfLunarMonth()));
    }
}
