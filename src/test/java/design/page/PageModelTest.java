/*
 * Builds a page with three text layers from an inline template through TemplateParser and
 * PageModel.load. It then checks three things: hasChanged compares the page's current state with
 * its last load, grouping needs at least two layers and keeps their stacking order, and a resize
 * that keeps the ratio scales the content to fit.
 */
package design.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.AppContext;
import app.drawing.project.Project;
import app.layer2.GroupLayer;
import app.layer2.Layer;
import app.parse.TemplateParser;

/** The page's change check behind the close prompt, and grouping rules. */
@RunWith(RobolectricTestRunner.class)
public class PageModelTest {

    /**
     * Attaches the Robolectric application to AppContext before parsing.
     */
    private static PageModel load() throws Exception {
        AppContext.attach(RuntimeEnvironment.getApplication());
        // The template describes a 400 by 300 page with a background and three 100 by 40 text
        // layers: a with no y, b at y 200 and c at y 100.
        String js = "{\"n\":\"t\",\"w\":400,\"h\":300,\"b\":{\"ct\":\"background\",\"w\":400,\"h\":300,\"b\":-1},"
                + "\"l\":[{\"ct\":\"text\",\"v\":\"a\",\"w\":100,\"h\":40},{\"ct\":\"text\",\"v\":\"b\",\"y\":200,\"w\":100,\"h\":40},"
                + "{\"ct\":\"text\",\"v\":\"c\",\"y\":100,\"w\":100,\"h\":40}]}";
        Project p = new TemplateParser().parseTemplate(new JSONObject(js), null);
        PageModel page = new PageModel();
        page.load(p);
        return page;
    }

    @Test
    public void hasChangedFollowsEditsSinceLoad() throws Exception {
        assertFalse("an empty page never asks", new PageModel().hasChanged());
        PageModel page = load();
        assertFalse(page.hasChanged());
        // Moving layer b and then moving it back returns hasChanged to false. The check therefore
        // compares content with the loaded state rather than counting edits.
        page.getLayers().get(1).move(5, 5);
        assertTrue(page.hasChanged());
        page.getLayers().get(1).move(-5, -5);
        assertFalse(page.hasChanged());
        // Changing a page parameter counts as a change too.
        page.setParam("timestamp", "1");
        assertTrue(page.hasChanged());
        page.load(page.toTemplate());
        assertFalse("a reload is the new baseline", page.hasChanged());
    }

    @Test
    public void groupingNeedsTwoLayersAndUngroupRestoresOrder() throws Exception {
        PageModel page = load();
        Layer a = page.getLayers().get(0), b = page.getLayers().get(1), c = page.getLayers().get(2);
        // A single layer cannot form a group, so groupLayers returns null.
        assertNull(page.groupLayers(a));
        // The layers are passed as b, a, c, but the group lists them as a, b, c, the order they
        // had on the page.
        GroupLayer g = page.groupLayers(b, a, c);
        assertEquals(1, page.getLayerCount());
        assertEquals("the stacking order stays", Arrays.asList(a, b, c), g.getLayerList());
        // containsLayer also finds a layer nested inside a group.
        assertTrue(page.containsLayer(a));
        assertTrue(page.ungroupLayer(g));
        assertEquals(a, page.getLayers().get(0));
        assertEquals(b, page.getLayers().get(1));
        // The group is no longer on the page, so a second ungroup returns false.
        assertFalse(page.ungroupLayer(g));
    }

    @Test
    public void resizeKeepingRatioFitsTheContentInside() throws Exception {
        PageModel page = load();
        // Going from 400x300 to 800x300 while keeping the ratio scales by min(800/400, 300/300) =
        // 1, so the 100-wide text keeps its width of 100.
        page.resize2(800, 300, 0, true);
        assertEquals(100, page.getLayers().get(0).getContent().getW(), 0.01);
    }
}
