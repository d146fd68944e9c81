/*
 * Runs one stub template through the whole poster pipeline under Robolectric. The JSON is parsed
 * into a Project, turned into a PageModel, rendered to an image file, saved as a PosterSource and
 * read back with PosterLoader. AppContext is attached before each test and the poster database is
 * released after it, so shared app state and database state do not leak between tests.
 */
package app.poster.load;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;

import com.fenlazo.module.bean.PosterData;
import com.fenlazo.module.bean.PosterSource;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;

import app.convert.BitmapSaveTask;
import app.convert.CanvasJsonParser;
import app.convert.DrawingHolderCreator;
import app.core.AppContext;
import app.drawing.project.Project;
import app.poster.convert.PosterSourceSaver;
import app.poster.db.PosterDatabase;
import design.page.PageModel;

/** A template parsed, exported to an image, saved as a work and loaded back as the editor does. */
@RunWith(RobolectricTestRunner.class)
public class PosterSaveLoadExportTest {

    @Before
    public void attach() {
        AppContext.attach(RuntimeEnvironment.getApplication());
    }

    @After
    public void close() {
        // Releases the shared poster database so the next test opens it again from the start.
        PosterDatabase.release();
    }

    @Test
    public void exportSaveAndLoad() throws Exception {
        JsonArray templates = JsonParser.parseReader(new FileReader("stubs/server/data/templates.json")).getAsJsonArray();
        // Takes the second entry, index 1, of the stub template list and turns its data object
        // back into a JSON string for the canvas parser.
        String json = templates.get(1).getAsJsonObject().get("data").toString();

        Project project = new CanvasJsonParser().apply(json);
        PageModel page = new DrawingHolderCreator().apply(project);
        File image = new BitmapSaveTask().setSaveDir(Files.createTempDirectory("export").toFile()).apply(page);
        assertTrue(image.length() > 0);
        // The export width is read by decoding the written file, not taken from the page model.
        assertEquals(1080, BitmapFactory.decodeFile(image.getPath()).getWidth());

        PosterSource saved = new PosterSourceSaver(0, 2, true).apply(page);
        assertEquals("udid", saved.getType());
        assertTrue(saved.getId() > 0);
        // The saved source is loaded back through the same loader the editor uses, so the page is
        // rebuilt from what was stored.
        PosterData loaded = new PosterLoader().apply(saved);
        assertNotNull(loaded.data());
        assertEquals(1080, loaded.data().getWidth());
        // The round trip must keep every layer, so the loaded layer count is compared with the
        // count in the parsed project.
        assertEquals(project.getLayers().size(), loaded.data().getLayers().size());
    }
}
