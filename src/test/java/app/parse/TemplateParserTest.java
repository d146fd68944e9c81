package app.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.design.layer.ImageElement;
import app.design.layer.TextElement;
import app.drawing.project.Project;
import app.layer.LayerGroup;

/** Template JSON with groups that hold children, as the cards, works and templates of jobs 14-19 are read. */
@RunWith(RobolectricTestRunner.class)
public class TemplateParserTest {

    @Test
    public void groupsKeepTheirChildrenInOrder() throws Exception {
        String json = "{\"n\":\"g\",\"w\":400,\"h\":300,\"cp\":{\"size\":5},"
                + "\"a\":{\"ct\":\"text\",\"v\":\"not a group\"},"
                + "\"l\":[{\"ct\":\"group\",\"n\":\"outer\",\"w\":200,\"h\":100,\"l\":["
                + "{\"ct\":\"text\",\"v\":\"hi\",\"w\":100,\"h\":40},"
                + "{\"ct\":\"unknown\"},"
                + "{\"ct\":\"group\",\"l\":[{\"ct\":\"image\",\"u\":\"file:///a.png\",\"w\":10,\"h\":10}]}]},"
                + "{\"ct\":\"text\",\"v\":\"second\"}, 7]}";
        Project project = new TemplateParser().parseTemplate(new JSONObject(json), null);

        assertEquals("5", project.getParams().get("size"));
        assertNull(project.getAddress());
        assertEquals(2, project.getLayers().size());
        LayerGroup outer = (LayerGroup) project.getLayers().get(0);
        assertEquals("outer", outer.getName());
        assertEquals(2, outer.getLayers().size());
        assertEquals("hi", ((TextElement) outer.getLayers().get(0)).getVal());
        LayerGroup inner = (LayerGroup) outer.getLayers().get(1);
        assertEquals("file:///a.png", ((ImageElement) inner.getLayers().get(0)).getUri());
        assertTrue(project.getLayers().get(1) instanceof TextElement);
    }
}
