package app.poster.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenlazo.module.bean.PosterBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.AppContext;

/** Works, drafts, the recycle bin and the template cache of the SQLite store (job 14). */
@RunWith(RobolectricTestRunner.class)
public class PosterDatabaseTest {

    @Before
    public void attach() {
        AppContext.attach(RuntimeEnvironment.getApplication());
    }

    @After
    public void close() {
        PosterDatabase.release();
    }

    @Test
    public void worksDraftsRecycleAndTemplateCache() {
        PosterDatabase db = PosterDatabase.getInstance();
        long work = db.saveWork(0, 0, 7, 0.75F, null, "{\"w\":1}", "m1", true);
        long draft = db.saveWork(0, 0, 8, 1F, null, "{\"w\":2}", "m2", false);
        assertTrue(work > 0 && draft > 0);
        assertEquals(1, db.listWorks(0, 1, null, 20, 0).size());
        assertEquals(1, db.listWorks(0, 0, null, 20, 0).size());
        assertEquals("{\"w\":1}", db.getWorkData(work));

        // recycle the work, then bring it back
        assertTrue(db.removeWork(work, true));
        assertEquals(0, db.listWorks(0, 1, null, 20, 0).size());
        PosterBean recycled = db.listRecycled(0, null, 20, 0).get(0);
        assertEquals(work, recycled.getId());
        assertTrue(db.restoreFromRecycle(work));
        assertEquals(1, db.listWorks(0, 1, null, 20, 0).size());

        // a draft saved as a work, a draft deleted for good
        assertTrue(db.markAsUdid(draft));
        assertEquals(2, db.listWorks(0, 1, null, 20, 0).size());
        assertTrue(db.removeWork(draft, false));
        assertNull(db.getWork(draft));

        assertTrue(db.saveTemplateCache("tid", 42, "abc", "{\"t\":1}"));
        assertNotNull(db.getTemplateCache(42, "tid"));
        assertEquals("{\"t\":1}", db.getCachedTemplate(42, "tid", "abc").getValue());
    }
}
