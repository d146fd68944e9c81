/*
 * Renders a PageModel into a bitmap and writes it as a PNG or JPEG file, returning that file as
 * one step of a ProgressTask pipeline. Settings come from the constructors or the chained setters
 * and must be in place before apply runs. apply validates the page, derives the output width,
 * picks a pixel config, exports, chooses a directory and name, saves, then recycles the bitmap.
 * apply writes derived values back into maxSize, format and saveDir when they are unset, so a
 * reused instance keeps them.
 */
package app.convert;

import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import cn.quavatro.drawing.R;



import app.core.AppContext;
import app.cache.CacheStore;
import app.progress.ProgressTask;
import app.device.util.StorageDirs;
import app.image3.ImageUtils;
import design.page.PageModel;
import app.design.layer.BackgroundElement;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Map;

public class BitmapSaveTask extends ProgressTask<PageModel, File> {

    /**
     * Null falls back to JPEG inside apply; PNG also changes the pixel config and the file
     * extension.
     */
    private Bitmap.CompressFormat format;       // 保存格式--png OR jpg，默认jpg
    /**
     * Passed straight to ImageUtils.saveBitmap; the no-argument constructor uses 80.
     */
    private int quality;
    private File saveDir;
    private String fileName;
    /**
     * Longest output edge in pixels; any value below 1 means derive it from the page size.
     */
    private int maxSize;
    /**
     * Handed unchanged to PageModel.exportBitmap.
     */
    private Map<String, String> extras;

    public BitmapSaveTask() {
        this(Bitmap.CompressFormat.JPEG, 80, null);
    }

    public BitmapSaveTask(Bitmap.CompressFormat format, int quality, File dir) {
        this(format, quality, dir, -1, null);
    }

    public BitmapSaveTask(Bitmap.CompressFormat format, int quality, File dir, int maxSize, String name) {
        this.format = format;
        this.quality = quality;
        this.maxSize = maxSize;
        this.fileName = name;
        this.saveDir = dir;
    }

    public BitmapSaveTask setSaveDir(File dir) {
        this.saveDir = dir;
        return this;
    }

    public BitmapSaveTask setFormat(Bitmap.CompressFormat format) {
        this.format = format;
        return this;
    }

    public BitmapSaveTask setMaxSize(int maxSize) {
        this.maxSize = maxSize;
        return this;
    }

    public BitmapSaveTask setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public BitmapSaveTask setQuality(int quality) {
        this.quality = quality;
        return this;
    }

    public BitmapSaveTask setExtras(Map extras) {
        this.extras = extras;
        return this;
    }

    @Override
    public File apply(@io.reactivex.annotations.NonNull PageModel bean) throws Exception {
        if (null == bean || !bean.hasSize()) {
            throw new Exception("Invalid DrawingHolder!");
        }
        this.setMessage(AppContext.getString(R.string.string_poster_begin_generate));
        this.setProgress(99);
        // Example: a 1080x1920 page with maxSize -1 gets min(2560, 1920) = 1920.
        if (maxSize < 1) {
            maxSize = Math.min(2560, Math.max(bean.getWidth(), bean.getTotalHeight()));
        }
        // The longer side is scaled to maxSize. For a portrait 1080x1920 page with maxSize 960,
        // width = 1080*960/1920 = 540; multiplying before the integer division keeps precision.
        final int width = bean.getWidth() >= bean.getTotalHeight()
                ? maxSize : (bean.getWidth() * maxSize) / bean.getTotalHeight();
        if (null == format) {
            format = Bitmap.CompressFormat.JPEG;
        }
        // RGB_565 has no alpha. A PNG gets ARGB_8888 only when there is no background content, or
        // when that content has a zero color, no shader and no image uri, so the exported file can
        // keep transparency.
        Bitmap.Config config = Bitmap.Config.RGB_565;
        if (Bitmap.CompressFormat.PNG == format) {
            final BackgroundElement solidLayer = null == bean.getBackground() ? null : bean.getBackground().getContent();
            if (null != solidLayer) {
                if (0 == solidLayer.getBackground()
                        && null == solidLayer.getShader()
                        && TextUtils.isEmpty(solidLayer.getUri())) {
                    config = Bitmap.Config.ARGB_8888;
                }
            } else {
                config = Bitmap.Config.ARGB_8888;
            }
        }
        // Capping at the page width means the export never upscales, even when maxSize is larger
        // than the page.
        final Bitmap bitmap = bean.exportBitmap(config, Math.min(bean.getWidth(), width), extras);
        if (null == bitmap) {
            throw new Exception("Bitmap composition failure!");
        }
        // An unset or missing directory is replaced by the app's external Pictures directory, and
        // that choice is kept in saveDir.
        if (null == saveDir || !saveDir.exists()) {
            saveDir = CacheStore.getByClass(StorageDirs.class).getExternalFilesDir(AppContext.getContext(), Environment.DIRECTORY_PICTURES);
        }
        // With no name given, the file is named from the current time down to milliseconds.
        String name = TextUtils.isEmpty(fileName) ?
                (new SimpleDateFormat("yyyyMMddHHmmssSSS")).format(System.currentTimeMillis()) : fileName;
        final File file = new File(saveDir, name + (Bitmap.CompressFormat.PNG == format ? ".png" : ".jpg"));
        // If saving fails, any partial file is deleted before throwing.
        if (!ImageUtils.saveBitmap(file, bitmap, quality, format)) {
            if (file.exists()) file.delete();
            throw new Exception("Bitmap save failed！");
        }
        // Recycling frees the pixel memory once the file is written; callers get only the File
        // back.
        if (null != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        this.setProgress(100);
        return file;
    }
}
