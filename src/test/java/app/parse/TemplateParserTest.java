/*
 * Feeds a template JSON to TemplateParser and an SVG to SvgPathParser, then checks the resulting
 * Project and PathFrame. The group keeps its position and its text and qrcode children. Entries
 * with an unknown type, a missing type, or no object at all are dropped. Paths filled with "none"
 * are dropped from the SVG.
 */
package app.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import java.io.ByteArrayInputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.design.layer.QrCodeElement;
import app.design.layer.TextElement;
import app.drawing.project.Project;
import app.image2.SvgPathParser;
import app.layer.LayerGroup;
import app.shape.PathFrame;

/** Template JSON with a group holding children, and the entries the parser skips. */
@RunWith(RobolectricTestRunner.class)
public class TemplateParserTest {

    @Test
    public void groupKeepsItsTypedChildrenAndUnknownEntriesAreSkipped() throws Exception {
        // The top-level list holds a group, an entry typed "nope" and the bare number 7. Only the
        // group survives. Inside it, the text and qrcode children survive but the video child does
        // not, leaving two children.
        String js = "{\"n\":\"t\",\"w\":400,\"h\":300,\"cp\":{\"timestamp\":5},\"b\":{\"ct\":\"background\",\"w\":400,\"h\":300},"
                + "\"l\":[{\"ct\":\"group\",\"x\":10,\"y\":10,\"w\":200,\"h\":100,\"l\":[{\"ct\":\"text\",\"v\":\"hi\",\"w\":100,\"h\":40},"
                + "{\"ct\":\"qrcode\",\"v\":\"abc\",\"x\":100,\"w\":100,\"h\":100},{\"ct\":\"video\"}]},{\"ct\":\"nope\"},7]}";
        Project p = new TemplateParser().parseTemplate(new JSONObject(js), null);
        assertEquals(1, p.getLayers().size());
        LayerGroup group = (LayerGroup) p.getLayers().get(0);
        assertEquals(10F, group.getX(), 0F);
        assertEquals(2, group.getLayers().size());
        assertEquals("hi", ((TextElement) group.getLayers().get(0)).getVal());
        assertTrue(group.getLayers().get(1) instanceof QrCodeElement);
        // The numeric timestamp 5 in "cp" comes back as the string "5" among the project params.
        assertEquals("5", p.getParams().get("timestamp"));
        // Both a null template and a layer object without "ct" yield null rather than an
        // exception.
        assertNull(new TemplateParser().parseTemplate(null, null));
        assertNull(new TemplateParser().parseLayer(new JSONObject("{\"v\":\"no type\"}"), null));
    }

    @Test
    public void svgFillsKeepEveryFilledPath() {
        // Of three paths, the white fill attribute and the green style fill are kept in document
        // order. The fill="none" path is left out, giving two paths.
        PathFrame frame = new SvgPathParser().parseSvg(new ByteArrayInputStream(("<svg viewBox='0 0 24 24'>"
                + "<path d='M0 0L1 1' fill='#fff'/><path d='M0 0L3 3' fill='none'/><path d='M0 0L2 2' style='fill:#0f0'/></svg>").getBytes()));
        assertEquals(2, frame.getPaths().size());
        assertEquals(Color.WHITE, frame.getPaths().get(0).getColor());
        assertEquals(Color.GREEN, frame.getPaths().get(1).getColor());
    }
}
