/*
 * Stores poster works, a recycle bin of removed works, a per-template data cache, a hashed-key URL
 * cache and a card-template table in one SQLite database, reached through a lazily created
 * singleton. Works move between poster_works and poster_recycle by copying whole rows inside a
 * transaction and then deleting the source row. A local cover file is deleted only once no row in
 * either table still carries the same md5. insertWork, updateWork, restoreFromRecycle, removeWork
 * and markAsUdid schedule a ChangeNotifier on a background executor, which reloads the row and
 * posts a sticky EventBus event. BatchOps wraps the per-id calls in RxJava observables that run on
 * the io scheduler and deliver a success count on the main thread. Timestamps are stored in
 * seconds and ratios in hundredths.
 */
package app.poster.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.fenlazo.module.bean.PosterBean;
import com.fenlazo.module.bean.poster.PosterDataBean;

import app.core.AppContext;
import app.cache.TaskExecutor;
import app.cache2.ExpiringValue;
import data.cache.BaseDatabaseHelper;
import app.file.HashUtil;
import app.log.Logger;
import app.poster.source.PosterSourceFactory.PosterSourceBase;
import app.poster.source.PosterSourceFactory;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class PosterDatabase extends BaseDatabaseHelper {
    /**
     * Schema version. onUpgrade has steps for old versions below 2, 3 and 4. getInstance passes
     * the literal 4 rather than this field, so both have to change together.
     */
    public static final int VERSION = 4;
    /**
     * Created by getInstance and cleared by release; every other method here reaches the database
     * through it.
     */
    private static PosterDatabase instance;

    /**
     * Static helpers that run one database operation over many ids off the main thread and report
     * how many ids succeeded.
     */
    public static class BatchOps {

        /**
         * Maps an id array to the number of ids for which the chosen operation returned true. The
         * action string picks the operation, and an unknown action matches no branch, so the
         * result is 0.
         */
        public static class BatchFunction implements Function<Long[], Integer> {
            public final String action;

            public BatchFunction(String action) {
                this.action = action;
            }

            @Override
            public Integer apply(@io.reactivex.annotations.NonNull Long[] ids) throws Exception {
                int rst = 0;
                // A null or empty array skips the loop and yields 0.
                if (ids != null && ids.length > 0) {
                    for (int i = 0; i < ids.length; i++) {
                        // Only the branch whose action matches is evaluated. "recycle" calls
                        // deleteFromRecycle and so deletes rows from poster_recycle for good. For
                        // example, ids {5, 7} with "works" where only 5 exists gives 1, because
                        // removeWork(7) deletes no row and returns false.
                        if ("recycle".equals(this.action) && PosterDatabase.getInstance().deleteFromRecycle(ids[i].longValue())) {
                            rst++;
                        } else if ("works".equals(this.action) && PosterDatabase.getInstance().removeWork(ids[i].longValue(), true)) {
                            rst++;
                        } else if ("drafts".equals(this.action) && PosterDatabase.getInstance().removeWork(ids[i].longValue(), false)) {
                            rst++;
                        } else if ("drafts_recover".equals(this.action) && PosterDatabase.getInstance().markAsUdid(ids[i].longValue())) {
                            rst++;
                        } else if ("recover".equals(this.action) && PosterDatabase.getInstance().restoreFromRecycle(ids[i].longValue())) {
                            rst++;
                        }
                    }
                }
                return rst;
            }
        }

        public static Observable<Integer> moveToRecycle(Long... ids) {
            // Observable.just emits the whole array as a single item, so the map runs once for all
            // ids. subscribeOn puts that database loop on the io scheduler, and observeOn hands
            // the count to the subscriber on the Android main thread.
            return Observable.just(ids).subscribeOn(io.reactivex.schedulers.Schedulers.io()).map(new BatchFunction("recycle")).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
        }

        public static Observable<Integer> removeDrafts(Long... ids) {
            // Deletes works through removeWork with recycle=false, so nothing goes into
            // poster_recycle and unshared local covers are removed.
            return Observable.just(ids).subscribeOn(io.reactivex.schedulers.Schedulers.io()).map(new BatchFunction("drafts")).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
        }

        public static Observable<Integer> removeWorks(Long... ids) {
            // Moves works into poster_recycle through removeWork with recycle=true.
            return Observable.just(ids).subscribeOn(io.reactivex.schedulers.Schedulers.io()).map(new BatchFunction("works")).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
        }

        public static Observable<Integer> restoreDrafts(Long... ids) {
            // Sets type=1 on each id through markAsUdid.
            return Observable.just(ids).subscribeOn(io.reactivex.schedulers.Schedulers.io()).map(new BatchFunction("drafts_recover")).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
        }

        public static Observable<Integer> restoreFromRecycleBatch(Long... ids) {
            // Copies each id back from poster_recycle into poster_works under the same _id.
            return Observable.just(ids).subscribeOn(io.reactivex.schedulers.Schedulers.io()).map(new BatchFunction("recover")).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
        }
    }

    /**
     * Background job that reloads one row after a write and publishes it as a sticky event. The
     * action string is passed to PosterSourceFactory unchanged.
     */
    public static class ChangeNotifier implements Runnable {
        private final String action;
        private final boolean fromRecycle;
        private final long targetId;

        public ChangeNotifier(String act, long id, boolean recycle) {
            this.action = act;
            this.targetId = id;
            this.fromRecycle = recycle;
        }

        /**
         * Queues the job on TaskExecutor's background path, so the caller does not wait for the
         * reload or the post.
         */
        public static void notifyChange(String act, long id, boolean recycle) {
            TaskExecutor.getInstance().runInBackground(new ChangeNotifier(act, id, recycle));
        }

        @Override
        public void run() {
            String str = this.action;
            // A null or empty action publishes nothing.
            if (str != null && !str.isEmpty()) {
                // fromRecycle picks the poster_recycle row (getRecycledPoster); otherwise the
                // poster_works row is read by _id without its data column. pb is null if the row
                // is gone by the time this runs, and it is handed to the factory as is.
                PosterBean pb = this.fromRecycle ? PosterDatabase.getInstance().getRecycledPoster(this.targetId) : PosterDatabase.getInstance().getWork(this.targetId);
                PosterSourceBase event = PosterSourceFactory.create(this.action, pb);
                if (event != null) {
                    // Only a non-null event is posted. As a sticky event it is kept by EventBus
                    // and also delivered to subscribers that register later.
                    EventBus.getDefault().postSticky(event);
                }
            }
        }
    }

    /**
     * Private so that instances come only from getInstance.
     */
    private PosterDatabase(@Nullable Context context, @Nullable String name, @Nullable SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Returns the new row id, the id of an existing duplicate, or -1. When md5 is non-empty and a
     * row with the same uid, type and md5 exists, that row is only touched and its id returned.
     * The -1 and null arguments leave its content alone and change just uid, type and update_at.
     * This check runs before the empty-data test, so a duplicate hit succeeds even with empty
     * data.
     */
    private long insertWork(long uid, int type, long templateId, float ratio, String cover, String data, String md5) {
        long id;
        long oldId = -1;
        if (md5 != null && !md5.isEmpty()) {
            oldId = findWorkIdByMd5(uid, type, md5);
            if (oldId > 0) {
                updateWork(oldId, uid, type, -1L, -1.0f, null, null, null);
                return oldId;
            }
        }
        // A new row needs non-empty data; otherwise -1 is returned and nothing is written.
        if (TextUtils.isEmpty(data)) {
            return -1L;
        }
        ContentValues cv = new ContentValues();
        cv.put("uid", Long.valueOf(uid));
        cv.put("type", Integer.valueOf(type));
        cv.put("tid", Long.valueOf(templateId));
        cv.put("md5", md5);
        // A fresh row starts with upload 0.
        cv.put("upload", 0);
        // Stored as truncated hundredths: ratio 1.5 gives 150 and 0.756 gives 75. Readers get the
        // integer back, and duplicateWork divides it by 100 again.
        cv.put("ratio", Integer.valueOf((int) (ratio * 100.0f)));
        // Without a cover the column stays NULL.
        if (cover != null && !cover.isEmpty()) {
            cv.put("cover", cover);
        }
        cv.put("data", data);
        cv.put("update_at", Long.valueOf(System.currentTimeMillis() / 1000));
        // A failed insert yields -1, the same value SQLiteDatabase.insert returns on its own
        // errors.
        try {
            SQLiteDatabase db = getWritableDatabase();
            id = db.insert("poster_works", null, cv);
        } catch (Exception e2) {
            id = -1;
        }
        // Only a newly created row notifies here; the duplicate path notifies from updateWork.
        if (id > 0) {
            ChangeNotifier.notifyChange("insert", id, false);
        }
        return id;
    }

    /**
     * Partial update by _id using sentinels. A column is left untouched when type < 0, templateId
     * <= -1, ratio <= 0, or when cover, data or md5 is empty. uid and update_at are written on
     * every call.
     */
    private boolean updateWork(long id, long uid, int type, long templateId, float ratio, String cover, String data, String md5) {
        boolean ok;
        ContentValues cv = new ContentValues();
        cv.put("uid", Long.valueOf(uid));
        if (type >= 0) {
            cv.put("type", Integer.valueOf(type));
        }
        if (templateId > -1) {
            cv.put("tid", Long.valueOf(templateId));
        }
        // New data resets upload to 0. Changes to other columns keep the current upload value.
        if (!TextUtils.isEmpty(data)) {
            cv.put("upload", 0);
        }
        if (!TextUtils.isEmpty(md5)) {
            cv.put("md5", md5);
        }
        if (ratio > 0.0f) {
            cv.put("ratio", Integer.valueOf((int) (ratio * 100.0f)));
        }
        if (cover != null && !cover.isEmpty()) {
            cv.put("cover", cover);
        }
        if (!TextUtils.isEmpty(data)) {
            cv.put("data", data);
        }
        cv.put("update_at", Long.valueOf(System.currentTimeMillis() / 1000));
        // The result is false only when update reports a negative count. An id that matches no row
        // updates 0 rows and still counts as success, and it still notifies.
        if (getWritableDatabase().update("poster_works", cv, String.format("_id=%d", Long.valueOf(id)), null) < 0) {
            ok = false;
        } else {
            ok = true;
        }
        if (ok) {
            ChangeNotifier.notifyChange("update", id, false);
        }
        return ok;
    }

    /**
     * Closes the helper and drops the singleton, so the next getInstance opens a new one.
     */
    public static void release() {
        PosterDatabase posterDatabase = instance;
        if (posterDatabase != null) {
            posterDatabase.close();
        }
        instance = null;
    }

    /**
     * Touches update_at of the cache row for (tid, type), with an empty field treated as "tid". It
     * returns false only for templateId < 1 or a negative update count, so a missing row still
     * returns true.
     */
    public boolean refreshTemplateCache(long templateId, String field) {
        if (templateId < 1) {
            return false;
        }
        if (field == null || field.isEmpty()) {
            field = "tid";
        }
        boolean ok = false;
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("update_at", Long.valueOf(System.currentTimeMillis() / 1000));
        if (db.update("poster_template_cache", cv, String.format("tid=%d AND `type`=?", Long.valueOf(templateId)), new String[]{field}) >= 0) {
            ok = true;
        }
        return ok;
    }

    /**
     * Resolves poster data by type. "tid" reads the template cache. "urid" first looks for a work
     * whose tid column equals id and falls back to the template cache. "udid" and "did" look a
     * work up by _id. "tid" and "urid" always return a bean, using a placeholder with null data
     * when nothing is found. "udid"/"did" return null when no work exists, and any other type
     * returns null.
     */
    public PosterDataBean getPosterData(long id, String type) {
        PosterDataBean item = null;
        if (id < 1 || TextUtils.isEmpty(type)) {
            return null;
        }
        if ("tid".equals(type)) {
            item = getInstance().getTemplateCache(id, type);
            if (item == null) {
                item = new PosterDataBean(id, type, null);
            }
        } else if ("urid".equals(type)) {
            PosterBean pb = getInstance().queryWork(id, true, false);
            if (pb != null) {
                // Data built from a work gets the current time in seconds as its update time, not
                // the row's update_at.
                item = new PosterDataBean(id, type, pb.getMd5(), pb.getData(), System.currentTimeMillis() / 1000);
            } else {
                item = getInstance().getTemplateCache(id, type);
            }
            if (item == null) {
                item = new PosterDataBean(id, type, null);
            }
        } else if ("udid".equals(type) || "did".equals(type)) {
            PosterBean pb2 = getInstance().queryWork(id, true, true);
            if (pb2 != null) {
                item = new PosterDataBean(id, type, pb2.getMd5(), pb2.getData(), System.currentTimeMillis() / 1000);
            }
        }
        return item;
    }

    /**
     * The row is read before the delete because its md5 and cover are needed for cleanup
     * afterwards. The method returns false when no row was deleted and skips cleanup in that case.
     */
    public boolean deleteFromRecycle(long id) {
        PosterBean pb = getRecycledPoster(id);
        SQLiteDatabase db = getWritableDatabase();
        if (db.delete("poster_recycle", String.format("_id=%d", Long.valueOf(id)), null) <= 0) {
            return false;
        }
        // remove the local cover file once no other row shares its md5
        if (pb != null && !TextUtils.isEmpty(pb.getMd5()) && !TextUtils.isEmpty(pb.getCover()) && !pb.getCover().startsWith("http")) {
            String where = String.format("md5='%s'", pb.getMd5());
            // Checking both tables keeps a cover alive while a work or another recycled row with
            // the same md5 still refers to it.
            if (!hasRows("poster_recycle", where) && !hasRows("poster_works", where)) {
                File cover = new File(URI.create(pb.getCover()));
                if (cover.exists()) {
                    cover.delete();
                }
            }
        }
        return true;
    }

    /**
     * Reads one recycle row by _id as a "rid" bean without its data. Ratio is the raw hundredths
     * value. Returns null for id < 1 or no row.
     */
    public PosterBean getRecycledPoster(long id) {
        if (id < 1) {
            return null;
        }
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("poster_recycle", null, String.format("_id=%d", Long.valueOf(id)), null, null, null, null);
        if (cursor == null) {
            return null;
        }
        PosterBean item = null;
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            item = new PosterBean("rid");
            item.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            item.setParam(cursor.getLong(cursor.getColumnIndex("tid")));
            item.setRatio(cursor.getInt(cursor.getColumnIndex("ratio")));
            item.setCover(cursor.getString(cursor.getColumnIndex("cover")));
            item.setMd5(cursor.getString(cursor.getColumnIndex("md5")));
            item.setUpdate_at(cursor.getLong(cursor.getColumnIndex("update_at")));
        }
        if (cursor != null) {
            cursor.close();
        }
        return item;
    }

    /**
     * Lists one page of a user's recycle rows, newest update_at first. Without until, offset is a
     * page index: limit 20, offset 2 gives OFFSET 40. With until, only rows whose update_at is
     * below it are returned, and the offset is forced to 0, so the caller pages by passing the
     * last seen update_at.
     */
    public ArrayList<PosterBean> listRecycled(long uid, String until, int limit, int offset) {
        int page = offset;
        ArrayList<PosterBean> list = new ArrayList<>();
        String filter = TextUtils.isEmpty(until) ? "" : " AND update_at < ?";
        // until is bound as a query argument; uid, limit and the offset are formatted into the SQL
        // text.
        String[] args = TextUtils.isEmpty(until) ? null : new String[]{until};
        if (!TextUtils.isEmpty(filter)) {
            page = 0;
        }
        SQLiteDatabase db = getReadableDatabase();
        String sql = String.format("SELECT _id,tid,ratio,cover,md5,update_at FROM poster_recycle WHERE uid=%d %s ORDER BY update_at DESC LIMIT %d OFFSET %d", Long.valueOf(uid), filter, Integer.valueOf(limit), Integer.valueOf(limit * page));
        Cursor cursor = db.rawQuery(sql, args);
        if (cursor == null) {
            return list;
        }
        // Column indexes are looked up once, before the loop, because every row has the same
        // layout.
        int didx = cursor.getColumnIndex("_id");
        int tidx = cursor.getColumnIndex("tid");
        int ridx = cursor.getColumnIndex("ratio");
        int cidx = cursor.getColumnIndex("cover");
        int midx = cursor.getColumnIndex("md5");
        int uidx = cursor.getColumnIndex("update_at");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            PosterBean pb = new PosterBean("rid");
            pb.setId(cursor.getLong(didx));
            pb.setParam(cursor.getLong(tidx));
            pb.setRatio(cursor.getInt(ridx));
            pb.setCover(cursor.getString(cidx));
            pb.setMd5(cursor.getString(midx));
            pb.setUpdate_at(cursor.getLong(uidx));
            list.add(pb);
            cursor.moveToNext();
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    /**
     * Moves a recycle row back into poster_works under the same _id. REPLACE overwrites any works
     * row with that id. SELECT * depends on both tables declaring the same columns in the same
     * order, as onCreate and onUpgrade do.
     */
    public boolean restoreFromRecycle(long id) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        boolean ok;
        try {
            try {
                db.execSQL("REPLACE INTO poster_works SELECT * FROM poster_recycle WHERE _id=" + id + ";");
                ok = true;
                try {
                    ContentValues cv = new ContentValues();
                    cv.put("update_at", Long.valueOf(System.currentTimeMillis() / 1000));
                    // The timestamp refresh is best effort, and its failure does not change ok.
                    db.update("poster_works", cv, String.format("_id=%d", Long.valueOf(id)), null);
                } catch (Exception e2) {
                    // a failed timestamp refresh does not undo the restore
                }
                // If no recycle row was deleted (for example an unknown id), ok becomes false. The
                // transaction then ends uncommitted, so the REPLACE is rolled back as well.
                if (db.delete("poster_recycle", String.format("_id=%d", Long.valueOf(id)), null) <= 0) {
                    ok = false;
                }
            } catch (Exception e2) {
                ok = false;
            }
            if (ok) {
                try {
                    db.setTransactionSuccessful();
                } catch (Exception e3) {
                    // the transaction is rolled back by endTransaction
                }
            }
        } catch (Throwable th) {
            // endTransaction has to run on every path; a Throwable rolls back and is rethrown.
            db.endTransaction();
            throw th;
        }
        db.endTransaction();
        if (ok) {
            // fromRecycle is false here, so the event is built from the restored poster_works row.
            ChangeNotifier.notifyChange("insert", id, false);
        }
        return ok;
    }

    /**
     * Copies a work into a new row and returns a bean with the new id and the copied tid, ratio,
     * cover and md5. md5 is passed as null, so insertWork skips the duplicate check and the new
     * row has no md5. Returns null for id < 1, a missing row, empty data or a failed insert.
     */
    public PosterBean duplicateWork(long id) {
        if (id < 1) {
            return null;
        }
        PosterBean pb = new PosterBean();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("poster_works", null, String.format("_id=%d", Long.valueOf(id)), null, null, null, null);
        if (cursor == null) {
            return null;
        }
        String data = null;
        cursor.moveToFirst();
        long uid = 0;
        int type = 0;
        if (!cursor.isAfterLast()) {
            uid = cursor.getLong(cursor.getColumnIndex("uid"));
            data = cursor.getString(cursor.getColumnIndex("data"));
            type = cursor.getInt(cursor.getColumnIndex("type"));
            pb.setParam(cursor.getLong(cursor.getColumnIndex("tid")));
            pb.setRatio(cursor.getInt(cursor.getColumnIndex("ratio")));
            pb.setCover(cursor.getString(cursor.getColumnIndex("cover")));
            pb.setMd5(cursor.getString(cursor.getColumnIndex("md5")));
        }
        if (cursor != null) {
            cursor.close();
        }
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        // The stored hundredths are turned back into a ratio for insertWork, which multiplies by
        // 100 again: 75 becomes 0.75 and is stored as 75.
        long iid = insertWork(uid, type, pb.getParam(), pb.getRatio() / 100.0f, pb.getCover(), data, null);
        if (iid < 1) {
            return null;
        }
        pb.setId(iid);
        return pb;
    }

    /**
     * Deletes a work and returns true only when a poster_works row was deleted. With recycle, the
     * full row is first copied into poster_recycle under the same _id, inside the same
     * transaction, so a failed delete also undoes the copy. The row is read before the transaction
     * for cover cleanup.
     */
    public boolean removeWork(long id, boolean recycle) {
        PosterBean pb = getWork(id);
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        boolean ok = false;
        try {
            try {
                if (recycle) {
                    db.execSQL("REPLACE INTO poster_recycle SELECT * FROM poster_works WHERE _id=" + id + ";");
                    try {
                        ContentValues cv = new ContentValues();
                        // A fresh update_at on the recycle copy makes it sort first in
                        // listRecycled and starts its deleteExpiredRecycle age from now.
                        cv.put("update_at", Long.valueOf(System.currentTimeMillis() / 1000));
                        String where2 = String.format("_id=%d", Long.valueOf(id));
                        db.update("poster_recycle", cv, where2, null);
                    } catch (Exception e2) {
                        // a failed timestamp refresh does not stop the removal
                    }
                }
                if (db.delete("poster_works", String.format("_id=%d", Long.valueOf(id)), null) > 0) {
                    ok = true;
                }
            } catch (Exception e2) {
                // nothing is committed, ok stays false
            }
            try {
                // Marking success here commits both the copy and the delete when endTransaction
                // runs.
                if (ok) {
                    db.setTransactionSuccessful();
                }
                // drafts are deleted for good: drop their local cover unless another row still uses it
                if (ok && !recycle && pb != null && !TextUtils.isEmpty(pb.getMd5()) && !TextUtils.isEmpty(pb.getCover()) && !pb.getCover().startsWith("http")) {
                    String whereMd5 = String.format("md5='%s'", pb.getMd5());
                    // The recycle copy carries the same md5, so a recycled work's cover is never
                    // removed here.
                    if (!hasRows("poster_recycle", whereMd5) && !hasRows("poster_works", whereMd5)) {
                        File cover = new File(URI.create(pb.getCover()));
                        if (cover.exists()) {
                            cover.delete();
                        }
                    }
                }
            } catch (Exception e3) {
                // cover cleanup is best effort
            }
        } catch (Throwable th) {
            db.endTransaction();
            throw th;
        }
        db.endTransaction();
        if (ok) {
            // fromRecycle is true, so the event is built from poster_recycle. After a draft
            // removal no such row exists and the notifier gets null.
            ChangeNotifier.notifyChange("insert", id, true);
        }
        return ok;
    }

    /**
     * Looks a work up by _id and leaves its data column unloaded.
     */
    public PosterBean getWork(long id) {
        return queryWork(id, false, true);
    }

    /**
     * Lazily opens the helper on the application context. synchronized keeps concurrent first
     * calls from creating two instances.
     */
    public static synchronized PosterDatabase getInstance() {
        if (instance == null) {
            instance = new PosterDatabase(AppContext.getContext(), "common.bat", null, 4);
        }
        return instance;
    }

    /**
     * byId chooses whether key is matched against _id or against tid. With tid several rows can
     * match, and only the first row the cursor returns is used. The bean's name is "udid" when
     * type is 1 and "did" otherwise. data is read only when loadData is set. Returns null for key
     * < 1 or no row.
     */
    public PosterBean queryWork(long key, boolean loadData, boolean byId) {
        if (key < 1) {
            return null;
        }
        SQLiteDatabase db = getReadableDatabase();
        Object[] args = new Object[1];
        args[0] = Long.valueOf(key);
        String where = byId ? String.format("_id=%d", args) : String.format("tid=%d", args);
        Cursor cursor = db.query("poster_works", null, where, null, null, null, null);
        if (cursor == null) {
            return null;
        }
        PosterBean item = null;
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            item = new PosterBean(cursor.getInt(cursor.getColumnIndex("type")) == 1 ? "udid" : "did");
            item.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            item.setParam(cursor.getLong(cursor.getColumnIndex("tid")));
            item.setRatio(cursor.getInt(cursor.getColumnIndex("ratio")));
            item.setCover(cursor.getString(cursor.getColumnIndex("cover")));
            item.setMd5(cursor.getString(cursor.getColumnIndex("md5")));
            item.setUpdate_at(cursor.getLong(cursor.getColumnIndex("update_at")));
            if (loadData) {
                item.setData(cursor.getString(cursor.getColumnIndex("data")));
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return item;
    }

    /**
     * Returns the _id of the first row matching uid, type and md5, or -1. The works_uid index
     * covers these three columns.
     */
    public long findWorkIdByMd5(long uid, int type, String md5) {
        long id = -1;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("poster_works", new String[]{"_id"}, String.format("uid=%d AND type=%d AND md5='%s'", Long.valueOf(uid), Integer.valueOf(type), md5), null, null, null, null);
        if (cursor == null) {
            return -1L;
        }
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            id = cursor.getLong(cursor.getColumnIndex("_id"));
        }
        if (cursor != null) {
            cursor.close();
        }
        return id;
    }

    /**
     * Returns only the data column of a work, or null for id < 1 or no row.
     */
    public String getWorkData(long id) {
        if (id < 1) {
            return null;
        }
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("poster_works", null, String.format("_id=%d", Long.valueOf(id)), null, null, null, null);
        if (cursor == null) {
            return null;
        }
        String data = null;
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            data = cursor.getString(cursor.getColumnIndex("data"));
        }
        if (cursor != null) {
            cursor.close();
        }
        return data;
    }

    /**
     * Writes one template cache row keyed by (tid, type). The unique index on those columns makes
     * replace overwrite an existing entry. A null md5 is stored as an empty string, and an empty
     * field becomes "tid". A null data or templateId < 1 writes nothing and returns false.
     */
    public boolean saveTemplateCache(String field, long templateId, String md5, String data) {
        boolean ok = false;
        if (data != null && templateId >= 1) {
            if (field == null || field.isEmpty()) {
                field = "tid";
            }
            ContentValues cv = new ContentValues();
            cv.put("tid", Long.valueOf(templateId));
            cv.put("type", field);
            cv.put("md5", md5 == null ? "" : md5);
            cv.put("data", data);
            cv.put("update_at", Long.valueOf(System.currentTimeMillis() / 1000));
            if (getWritableDatabase().replace("poster_template_cache", null, cv) >= 0) {
                ok = true;
            }
        }
        return ok;
    }

    /**
     * True only when the row exists and its type is 1; a missing row reads as type 0 and gives
     * false.
     */
    public boolean isUdidWork(long id) {
        if (id < 1) {
            return false;
        }
        boolean isUdid = false;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("poster_works", new String[]{"type"}, String.format("_id=%d", Long.valueOf(id)), null, null, null, null);
        if (cursor == null) {
            return false;
        }
        int type = 0;
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            type = cursor.getInt(cursor.getColumnIndex("type"));
        }
        if (cursor != null) {
            cursor.close();
        }
        if (type == 1) {
            isUdid = true;
        }
        return isUdid;
    }

    /**
     * works chooses poster_works or poster_recycle. Returns null for id < 1 or no row.
     */
    public String getWorkMd5(long id, boolean works) {
        if (id < 1) {
            return null;
        }
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(works ? "poster_works" : "poster_recycle", new String[]{"md5"}, String.format("_id=%d", Long.valueOf(id)), null, null, null, null);
        if (cursor == null) {
            return null;
        }
        String md5 = null;
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            md5 = cursor.getString(cursor.getColumnIndex("md5"));
        }
        if (cursor != null) {
            cursor.close();
        }
        return md5;
    }

    /**
     * Lists one page of a user's works of one type, newest update_at first. It pages the same way
     * as listRecycled. Each bean is named "udid" when type is 1 and "did" otherwise.
     */
    public ArrayList<PosterBean> listWorks(long uid, int type, String until, int limit, int offset) {
        int page = offset;
        ArrayList<PosterBean> list = new ArrayList<>();
        String filter = TextUtils.isEmpty(until) ? "" : " AND update_at < ?";
        String[] args = TextUtils.isEmpty(until) ? null : new String[]{until};
        if (!TextUtils.isEmpty(filter)) {
            page = 0;
        }
        SQLiteDatabase db = getReadableDatabase();
        String sql = String.format("SELECT _id,tid,ratio,cover,md5,update_at FROM poster_works WHERE uid=%d AND type=%d %s ORDER BY update_at DESC LIMIT %d OFFSET %d", Long.valueOf(uid), Integer.valueOf(type), filter, Integer.valueOf(limit), Integer.valueOf(limit * page));
        Cursor cursor = db.rawQuery(sql, args);
        if (cursor == null) {
            return list;
        }
        int didx = cursor.getColumnIndex("_id");
        int tidx = cursor.getColumnIndex("tid");
        int ridx = cursor.getColumnIndex("ratio");
        int cidx = cursor.getColumnIndex("cover");
        int midx = cursor.getColumnIndex("md5");
        int uidx = cursor.getColumnIndex("update_at");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            PosterBean pb = new PosterBean(type == 1 ? "udid" : "did");
            pb.setId(cursor.getLong(didx));
            pb.setParam(cursor.getLong(tidx));
            pb.setRatio(cursor.getInt(ridx));
            pb.setCover(cursor.getString(cidx));
            pb.setMd5(cursor.getString(midx));
            pb.setUpdate_at(cursor.getLong(uidx));
            list.add(pb);
            cursor.moveToNext();
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    /**
     * id < 1 inserts a new row and returns its id, an existing duplicate's id, or -1. Otherwise
     * the row is updated and id is returned, or -1 if updateWork reports failure. The recycle flag
     * is stored as type 1 and false as type 0, and deleteExpiredWorks only ever removes type 0.
     */
    public long saveWork(long id, long uid, long templateId, float ratio, String cover, String data, String md5, boolean recycle) {
        if (id < 1) {
            return insertWork(uid, recycle ? 1 : 0, templateId, ratio, cover, data, md5);
        }
        if (!updateWork(id, uid, recycle ? 1 : 0, templateId, ratio, cover, data, md5)) {
            return -1;
        }
        return id;
    }

    /**
     * Returns the cover column from poster_works or poster_recycle, or null for id < 1 or no row.
     */
    public String getWorkCover(long id, boolean works) {
        if (id < 1) {
            return null;
        }
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(works ? "poster_works" : "poster_recycle", new String[]{"cover"}, String.format("_id=%d", Long.valueOf(id)), null, null, null, null);
        if (cursor == null) {
            return null;
        }
        String crv = null;
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            crv = cursor.getString(cursor.getColumnIndex("cover"));
        }
        if (cursor != null) {
            cursor.close();
        }
        return crv;
    }

    /**
     * Unlike refreshTemplateCache, this returns true only when a row was actually deleted.
     */
    public boolean deleteTemplateCache(long templateId, String field) {
        if (templateId < 1) {
            return false;
        }
        if (field == null || field.isEmpty()) {
            field = "tid";
        }
        boolean ok = false;
        if (getWritableDatabase().delete("poster_template_cache", String.format("tid=%d AND `type`=?", Long.valueOf(templateId)), new String[]{field}) > 0) {
            ok = true;
        }
        return ok;
    }

    /**
     * Deletes type 0 works whose update_at is more than days old: days 7 gives a cutoff of now
     * minus 604800 seconds. It sends no notification and deletes no cover files.
     */
    public void deleteExpiredWorks(int days) {
        SQLiteDatabase db = getWritableDatabase();
        String where = "type=0 AND update_at<" + ((System.currentTimeMillis() / 1000) - (days * 86400));
        db.delete("poster_works", where, null);
    }

    /**
     * Same replace-by-(tid, type) write as saveTemplateCache, taking its fields from the bean.
     * Beans that fail isValid are rejected.
     */
    public boolean saveTemplate(PosterDataBean data) {
        if (data == null || !data.isValid()) {
            return false;
        }
        ContentValues cv = new ContentValues();
        cv.put("tid", Long.valueOf(data.getId()));
        cv.put("type", (data.getType() == null || data.getType().isEmpty()) ? "tid" : data.getType());
        cv.put("md5", data.getMd5() == null ? "" : data.getMd5());
        cv.put("data", data.getData());
        cv.put("update_at", Long.valueOf(System.currentTimeMillis() / 1000));
        if (getWritableDatabase().replace("poster_template_cache", null, cv) >= 0) {
            return true;
        }
        return false;
    }

    /**
     * Deletes recycle rows of any type older than days, measured from the update_at that
     * removeWork refreshed. Cover files are left on disk.
     */
    public void deleteExpiredRecycle(int days) {
        SQLiteDatabase db = getWritableDatabase();
        String where = "update_at<" + ((System.currentTimeMillis() / 1000) - (days * 86400));
        db.delete("poster_recycle", where, null);
    }

    /**
     * Stores url under HashUtil.hash(key). replace overwrites an existing entry for the same key.
     * An empty key or url returns false.
     */
    public boolean cacheUrl(String key, String url) {
        boolean z = false;
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(url)) {
            ContentValues cv = new ContentValues();
            cv.put("k", HashUtil.hash(key));
            cv.put("url", url);
            if (getWritableDatabase().replace("url_cache", null, cv) >= 0) {
                z = true;
            }
            return z;
        }
        return false;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps work ids from being reused after deletes, which matters because
        // recycle rows keep their original _id.
        db.execSQL("CREATE TABLE IF NOT EXISTS poster_works(_id INTEGER PRIMARY KEY AUTOINCREMENT, tid INTEGER DEFAULT 0, uid INTEGER DEFAULT 0, type INTEGER DEFAULT 0, upload INTEGER DEFAULT 0, ratio INTEGER DEFAULT 100, md5 VARCHAR(32), cover VARCHAR(255), data TEXT, update_at INTEGER);");
        db.execSQL("CREATE INDEX IF NOT EXISTS works_update_at ON poster_works(update_at);");
        db.execSQL("CREATE INDEX IF NOT EXISTS works_uid ON poster_works(uid,type,md5);");
        db.execSQL("CREATE INDEX IF NOT EXISTS works_upload ON poster_works(uid,upload);");
        db.execSQL("CREATE INDEX IF NOT EXISTS works_tid ON poster_works(tid);");
        // poster_recycle uses a plain _id primary key so that it accepts the id copied from
        // poster_works. Its column list matches poster_works, which the SELECT * copies rely on.
        db.execSQL("CREATE TABLE IF NOT EXISTS poster_recycle(_id INTEGER, tid INTEGER DEFAULT 0, uid INTEGER DEFAULT 0, type INTEGER DEFAULT 0, upload INTEGER DEFAULT 0, ratio INTEGER DEFAULT 100, md5 VARCHAR(32), cover VARCHAR(255), data TEXT, update_at INTEGER, PRIMARY KEY (_id));");
        db.execSQL("CREATE INDEX IF NOT EXISTS recycle_update_at ON poster_recycle(update_at);");
        db.execSQL("CREATE INDEX IF NOT EXISTS recycle_uid ON poster_recycle(uid,type,md5);");
        db.execSQL("create table if not exists url_cache(k varchar(32), url varchar(255), primary key (k));");
        db.execSQL("CREATE TABLE IF NOT EXISTS hearty_card_template(_id INTEGER, sid INTEGER DEFAULT 0, type VARCHAR(32), tid INTEGER DEFAULT 0, status INTEGER DEFAULT 0, ratio INTEGER DEFAULT 100, cover VARCHAR(255), update_at INTEGER, PRIMARY KEY (_id));");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS hearty_card_stt ON hearty_card_template(sid,type,tid);");
        db.execSQL("CREATE INDEX IF NOT EXISTS hearty_card_status ON hearty_card_template(status);");
        db.execSQL("CREATE TABLE IF NOT EXISTS poster_template_cache(_id INTEGER, type VARCHAR(32), tid INTEGER DEFAULT 0, md5 VARCHAR(32), data TEXT, update_at INTEGER, PRIMARY KEY (_id));");
        // This unique (tid, type) index is what makes replace in saveTemplateCache and
        // saveTemplate overwrite rather than add.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS poster_template_cache_id ON poster_template_cache(tid,type);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldv, int newv) {
        if (oldv < 2) {
            // Errors from ALTER TABLE, for example a column that already exists, are logged and
            // skipped so that the rest of the upgrade still runs.
            try {
                db.execSQL("ALTER TABLE poster_works ADD upload INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE poster_works ADD md5 VARCHAR(32)");
            } catch (Exception e2) {
                e2.printStackTrace();
                Logger.error(e2.getLocalizedMessage());
            }
            try {
                db.execSQL("ALTER TABLE poster_recycle ADD upload INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE poster_recycle ADD md5 VARCHAR(32)");
            } catch (Exception e3) {
                e3.printStackTrace();
                Logger.error(e3.getLocalizedMessage());
            }
            try {
                // Drops indexes under earlier names before recreating them under the names
                // onCreate uses.
                db.execSQL("DROP INDEX uid;");
                db.execSQL("DROP INDEX update_at;");
            } catch (Exception e4) {
                e4.printStackTrace();
                Logger.error(e4.getLocalizedMessage());
            }
            db.execSQL("CREATE INDEX IF NOT EXISTS works_update_at ON poster_works(update_at);");
            db.execSQL("CREATE INDEX IF NOT EXISTS works_uid ON poster_works(uid,type,md5);");
            db.execSQL("CREATE INDEX IF NOT EXISTS works_upload ON poster_works(uid,upload);");
            db.execSQL("CREATE INDEX IF NOT EXISTS works_tid ON poster_works(tid);");
            db.execSQL("CREATE INDEX IF NOT EXISTS recycle_update_at ON poster_recycle(update_at);");
            db.execSQL("CREATE INDEX IF NOT EXISTS recycle_uid ON poster_recycle(uid,type,md5);");
        }
        if (oldv < 3) {
            // Same statements as onCreate, so upgraded and new databases end with the same schema.
            db.execSQL("CREATE TABLE IF NOT EXISTS hearty_card_template(_id INTEGER, sid INTEGER DEFAULT 0, type VARCHAR(32), tid INTEGER DEFAULT 0, status INTEGER DEFAULT 0, ratio INTEGER DEFAULT 100, cover VARCHAR(255), update_at INTEGER, PRIMARY KEY (_id));");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS hearty_card_stt ON hearty_card_template(sid,type,tid);");
            db.execSQL("CREATE INDEX IF NOT EXISTS hearty_card_status ON hearty_card_template(status);");
        }
        if (oldv < 4) {
            db.execSQL("CREATE TABLE IF NOT EXISTS poster_template_cache(_id INTEGER, type VARCHAR(32), tid INTEGER DEFAULT 0, md5 VARCHAR(32), data TEXT, update_at INTEGER, PRIMARY KEY (_id));");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS poster_template_cache_id ON poster_template_cache(tid,type);");
        }
    }

    /**
     * Sets type to 1 and refreshes update_at. id 0 passes the id < 0 check. Like updateWork, it
     * counts an update of zero rows as success and notifies in that case.
     */
    public boolean markAsUdid(long id) {
        boolean ok;
        if (id < 0) {
            return false;
        }
        ContentValues cv = new ContentValues();
        cv.put("type", 1);
        cv.put("update_at", Long.valueOf(System.currentTimeMillis() / 1000));
        String where = String.format("_id=%d", Long.valueOf(id));
        if (getWritableDatabase().update("poster_works", cv, where, null) < 0) {
            ok = false;
        } else {
            ok = true;
        }
        if (ok) {
            ChangeNotifier.notifyChange("insert", id, false);
        }
        return ok;
    }

    /**
     * True when the table has at least one row matching where. where is inserted into the query as
     * raw SQL.
     */
    public boolean hasRows(String table, String where) {
        Cursor cursor = getReadableDatabase().query(table, null, where, null, null, null, null);
        if (cursor == null) {
            return false;
        }
        cursor.moveToFirst();
        boolean ok = !cursor.isAfterLast();
        if (cursor != null) {
            cursor.close();
        }
        return ok;
    }

    /**
     * Reads the cache row for (tid, type), with an empty field treated as "tid". Returns null for
     * templateId < 1 or no row.
     */
    public PosterDataBean getTemplateCache(long templateId, String field) {
        if (templateId < 1) {
            return null;
        }
        if (field == null || field.isEmpty()) {
            field = "tid";
        }
        String sql = "select * from poster_template_cache where tid=" + templateId + " AND `type`=? limit 1";
        SQLiteDatabase dbd = getReadableDatabase();
        Cursor cursor = dbd.rawQuery(sql, new String[]{field});
        if (cursor == null) {
            return null;
        }
        PosterDataBean item = null;
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            item = new PosterDataBean(cursor.getLong(cursor.getColumnIndex("tid")), cursor.getString(cursor.getColumnIndex("type")), cursor.getString(cursor.getColumnIndex("md5")), cursor.getString(cursor.getColumnIndex("data")), cursor.getLong(cursor.getColumnIndex("update_at")));
        }
        if (cursor != null) {
            cursor.close();
        }
        return item;
    }

    public String getCachedUrl(String key) {
        // The key goes through the same HashUtil.hash as in cacheUrl, so both methods address the
        // same row.
        String sql = "select url from url_cache where k='" + HashUtil.hash(key) + "' limit 1";
        SQLiteDatabase dbd = getReadableDatabase();
        Cursor cursor = dbd.rawQuery(sql, null);
        if (cursor == null) {
            return null;
        }
        String url = null;
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            url = cursor.getString(cursor.getColumnIndex("url"));
        }
        if (cursor != null) {
            cursor.close();
        }
        return url;
    }

    /**
     * Returns the cached data wrapped with its stored update_at. An empty type is treated as
     * "tid".
     */
    public ExpiringValue<String> getCachedTemplate(long itemId, String type, String templateMd5) {
        if (itemId < 1) {
            return null;
        }
        String dbType = "tid";
        if (type != null && !type.isEmpty()) {
            dbType = type;
        }
        SQLiteDatabase dbd = getReadableDatabase();
        String sql = "SELECT * FROM poster_template_cache WHERE tid=" + itemId + " AND `type`=? LIMIT 1";
        Cursor cursor = dbd.rawQuery(sql, new String[]{dbType});
        if (cursor == null) {
            return null;
        }
        ExpiringValue<String> item = null;
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            item = new ExpiringValue<>(cursor.getString(cursor.getColumnIndex("data")), cursor.getLong(cursor.getColumnIndex("update_at")));
            String listMd5 = cursor.getString(cursor.getColumnIndex("md5"));
            // setExpireTime(0L) is applied only when templateMd5 is non-empty and equals the
            // stored md5. Otherwise the value keeps what the constructor derived from update_at.
            if (!TextUtils.isEmpty(templateMd5) && templateMd5.equals(listMd5)) {
                item.setExpireTime(0L);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return item;
    }

    /**
     * Picks one random card with status 1 for sid and resolves it through getPosterData using the
     * card's own type and tid. Returns null when sid < 1, no card matches, or getPosterData
     * returns null, for example for a "udid" card without a matching work.
     */
    public PosterDataBean getRandomCard(long sid) {
        if (sid < 1) {
            return null;
        }
        SQLiteDatabase db = getReadableDatabase();
        String sql = String.format("SELECT type,tid FROM hearty_card_template WHERE sid=%d AND status=1 ORDER BY RANDOM() LIMIT 1", Long.valueOf(sid));
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor == null) {
            return null;
        }
        PosterDataBean item = null;
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            PosterDataBean tpltCache = getPosterData(cursor.getLong(cursor.getColumnIndex("tid")), cursor.getString(cursor.getColumnIndex("type")));
            if (tpltCache != null) {
                item = tpltCache;
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return item;
    }
}
