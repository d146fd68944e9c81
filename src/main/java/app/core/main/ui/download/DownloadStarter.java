package app.core.main.ui.download;

import android.graphics.Bitmap;

import app.config3.AppConfigPrefs;
import app.convert.BitmapSaveTask;
import app.convert.DrawingHolderCreator;
import app.drawing.project.Project;
import app.progress.ProgressView;
import app.ui.export.PosterExportObserver;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Saves a card's drawing as an image, in the format and quality of the export settings, and opens
 * the export screen with the file.
 */
public final class DownloadStarter {

    public static void start(Project drawing, ProgressView dialog) {
        AppConfigPrefs configPrefs = AppConfigPrefs.getInstance();
        Observable.just(drawing).subscribeOn(Schedulers.io())
                .map(new DrawingHolderCreator())
                .map(new BitmapSaveTask().setFormat(configPrefs.getBoolean("drawing_export_png", false) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG).setQuality(configPrefs.getInt("drawing_export_quality", 80)).bindView(dialog, 10, 100))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new PosterExportObserver());
    }
}
