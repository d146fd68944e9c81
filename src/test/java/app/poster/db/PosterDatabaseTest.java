package app.poster.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

/** Works, drafts, the recycle bin and the template cache of the SQLite store. */
@RunWith(RobolectricTestRunner.class)
public class PosterDatabaseTest {

    @Before
    public void attach() {
        // the change notifiers of a previous test may have reopened the store on its context
        PosterDatabase.release();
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

    private static long[] ids(java.util.List<PosterBean> list) {
        long[] out = new long[list.size()];
        for (int i = 0; i < out.length; i++) out[i] = list.get(i).getId();
        return out;
    }

    @Test
    public void pagingByPageIndexOrByTime() {
        PosterDatabase db = PosterDatabase.getInstance();
        long[] work = new long[5];
        for (int i = 0; i < 5; i++) {
            work[i] = db.saveWork(0, 0, 1, 1F, null, "{\"w\":" + i + "}", null, true);
            db.getWritableDatabase().execSQL("UPDATE poster_works SET update_at=? WHERE _id=?", new Object[]{100 * (i + 1), work[i]});
        }
        db.saveWork(0, 0, 1, 1F, null, "{\"d\":1}", null, false);
        // newest first; the offset is a page index
        assertArrayEquals(new long[]{work[2], work[1]}, ids(db.listWorks(0, 1, null, 2, 1)));
        // with a time (the list's next page), rows older than it, and the page index is ignored
        assertArrayEquals(new long[]{work[1], work[0]}, ids(db.listWorks(0, 1, "300", 2, 5)));
        assertEquals(1, db.listWorks(0, 0, null, 20, 0).size());
    }

    @Test
    public void moveBetweenWorksAndRecycle() throws Exception {
        PosterDatabase db = PosterDatabase.getInstance();
        long work = db.saveWork(0, 0, 1, 1F, null, "{\"w\":1}", "same", true);
        assertEquals(work, db.saveWork(0, 0, 1, 1F, null, "{\"w\":2}", "same", true));
        long draft = db.saveWork(0, 0, 1, 1F, null, "{\"d\":1}", null, false);
        db.getWritableDatabase().execSQL("UPDATE poster_works SET update_at=100");

        // the batch counts only the ids it moved; a moved row keeps its id and gets the time of the move
        assertEquals(Integer.valueOf(2), new PosterDatabase.BatchOps.BatchFunction("works").apply(new Long[]{work, draft, 999L}));
        assertEquals(0, db.listWorks(0, 1, null, 20, 0).size() + db.listWorks(0, 0, null, 20, 0).size());
        assertTrue(db.getRecycledPoster(draft).getUpdate_at() > 100);
        assertFalse(db.removeWork(work, true));
        assertFalse(db.restoreFromRecycle(999));
        assertEquals(2, db.listRecycled(0, null, 20, 0).size());

        assertTrue(db.restoreFromRecycle(work));
        assertEquals("{\"w\":1}", db.getWorkData(work));
        db.getWritableDatabase().execSQL("UPDATE poster_recycle SET update_at=100");
        db.deleteExpiredRecycle(30);
        assertEquals(0, db.listRecycled(0, null, 20, 0).size());
    }
}
