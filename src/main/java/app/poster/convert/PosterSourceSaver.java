/*
 * Saves an edited page as a local work. It exports the page to a Project, takes an md5 of that
 * project, writes a JPEG cover named after the md5, and stores the project JSON, cover URI and
 * aspect ratio through PosterDatabase.saveWork. It returns a PosterSource typed "udid" or "did"
 * with the database id and the md5, or errors the stream at the first step that fails.
 */
package app.poster.convert;

import android.graphics.Bitmap;

import app.core.AppContext;
import app.device.util.StorageDirs;
import app.cache.CacheStore;
import design.page.PageModel;
import app.drawing.project.Project;
import app.image3.ImageUtils;
import app.poster.db.PosterDatabase;

import com.fenlazo.R;
import com.fenlazo.module.bean.PosterSource;
import com.google.gson.Gson;


import io.reactivex.functions.Function;

import java.io.File;
import java.net.URI;

/**
 * 1. 导出绘图数据和导出封面
 * 2. 封面存储和绘图数据存储
 */
public class PosterSourceSaver implements Function<PageModel, PosterSource> {

    /**
     * Sets both the flag passed to saveWork and the "udid"/"did" type of the returned
     * PosterSource.
     */
    private final boolean isUdid;
    private final long posterId;
    private final long parentId;

    public PosterSourceSaver(long id, long pid, boolean type) {
        posterId = id;
        parentId = pid;
        isUdid = type;
    }

    @Override
    public PosterSource apply(@io.reactivex.annotations.NonNull PageModel drawing) throws Exception {
        if (drawing == null || !drawing.hasSize()) {
            throw new Exception(AppContext.getString(R.string.string_msg_invalid_drawing_helper));
        }
        Project project = drawing.toTemplate();
        if (project == null) {
            throw new Exception(AppContext.getString(R.string.string_msg_drawing_export_failure));
        }
        // The md5 names the cover file, so identical projects map to the same file name.
        String md5 = ImageUtils.digestSerializable(project);
        Bitmap bitmap = drawing.exportBitmap(Bitmap.Config.RGB_565, 600, null);
        // 保存图片
        File file = null;
        if (bitmap != null) {
            // Only an existing work, one with a positive id, has an old cover to delete. Its path
            // is a file URI string, hence URI.create.
            if (posterId > 0L) {
                // 重新保存封面时删除旧的
                String oldPath = PosterDatabase.getInstance().getWorkCover(posterId, true);
                if (oldPath != null) {
                    new File(URI.create(oldPath)).delete();
                }
            }
            file = new File(CacheStore.getByClass(StorageDirs.class).getExternalFilesDir(AppContext.getContext(), "poster", "thumb"), md5 + ".jpg");
            // Writes the cover as a quality 80 JPEG. On failure any partial file is deleted and
            // file is set to null, so the work is still saved, just without a cover.
            if (!ImageUtils.saveBitmap(file, bitmap, 80, Bitmap.CompressFormat.JPEG)) {
                if (file.exists()) {
                    file.delete();
                }
                file = null;
            }
            // The bitmap is needed only for the file, so it is recycled right away to free its
            // pixels.
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        // The ratio is width divided by height as a float; for example, 1080 by 1920 gives 0.5625.
        // The second id is passed as 0.
        long sourceId = PosterDatabase.getInstance().saveWork(posterId, 0L, parentId,
                project.getWidth() * 1f / project.getHeight(), file == null ? null : file.toURI().toString(),
                new Gson().toJson(project), md5, isUdid
        );
        // A negative id means the database write failed.
        if (sourceId < 0) {
            throw new Exception(AppContext.getString(R.string.string_msg_drawing_save_db_failure));
        }
        return new PosterSource(isUdid ? "udid" : "did", sourceId, md5);
    }
}
