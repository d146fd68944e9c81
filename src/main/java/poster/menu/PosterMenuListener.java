/*
 * Carries out the action chosen from a poster's item menu, picked by its value string and applied
 * to the PosterBean at the stored adapter position. The database actions (recycle, drafts_delete,
 * recycle_delete, drafts_save, recycle_recover) share one pattern: on success the row is removed,
 * the list reloads once no PosterBean rows remain, and a success toast shows; on failure an error
 * toast shows. copy inserts the duplicate at the top, edit opens the drawing editor, and export
 * and publish_template_storage run RxJava chains on the io scheduler and deliver their results on
 * the main thread.
 */
package poster.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import cn.quavatro.ui.dialog.ItemMenuDialogFragment;

import com.fenlazo.App;
import com.fenlazo.R;
import com.fenlazo.module.bean.PosterBean;
import com.fenlazo.module.bean.PosterSource;
import com.fenlazo.module.dataview.SelectCellRecyclerAdapter;
import com.fenlazo.ui.dialog.loading.ScheduleLoadingDialogFragment;
import com.fenlazo.ui.drawing.DrawingEditerActivity;

import app.cache.DialogManager;
import app.progress.ProgressView;
import app.util.AlertHelper;
import app.list.PosterListController;
import app.poster.convert.DrawingResourceConverter;
import app.poster.convert.ElementJsonLoader;
import app.convert.BitmapSaveTask;
import app.convert.CanvasJsonParser;
import app.convert.DrawingHolderCreator;
import app.convert.ResourcePreloadTask;
import app.config3.AppConfigPrefs;
import app.poster.db.PosterDatabase;
import app.poster.convert.TemplatePublisher;
import app.poster.convert.CacheClearer;
import app.publish.check.TemplateExistCheck;
import app.ui.request.ResultObserver;
import app.ui.export.PosterExportObserver;

import io.reactivex.Observable;

import java.lang.ref.WeakReference;

public class PosterMenuListener implements ItemMenuDialogFragment.OnItemClickListener {

    /**
     * The controller is held weakly so an open menu does not keep a destroyed list alive;
     * onItemClick does nothing once it has been collected.
     */
    private final WeakReference<PosterListController> activityRef;
    /**
     * Adapter position fixed when the menu was created; every action reads the item at this index.
     */
    private final int position;

    public PosterMenuListener(PosterListController activity, int position) {
        activityRef = new WeakReference<>(activity);
        this.position = position;
    }

    /**
     * 判断是否有海报数据
     *
     * @return true 有数据 false 没有数据
     */
    public static boolean hasPosters(SelectCellRecyclerAdapter adapter) {
        // Returns false for a null or empty adapter, otherwise scans every row for a PosterBean,
        // so a list holding only a HeaderHintBean counts as having no posters; for example, after
        // the last poster leaves a drafts list that still shows its header, this returns false and
        // the caller reloads.
        if (adapter == null || adapter.getItemCount() < 1) {
            return false;
        }
        int total = adapter.getItemCount();
        for (int i = 0; i < total; i++) {
            if (adapter.getItem(i) instanceof PosterBean) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onItemClick(View view2, boolean title, String value) {
        PosterListController activity = activityRef.get();
        SelectCellRecyclerAdapter adapter = activity == null ? null : activity.getAdapter();
        if (adapter == null) {
            return;
        }
        // Precondition: the row at position must be a PosterBean, or this cast throws
        // ClassCastException.
        PosterBean bean = (PosterBean) adapter.getItem(position);
        long id = bean.getId();
        if ("recycle".equals(value)) {

            //移动到回收站
            if (PosterDatabase.getInstance().removeWork(id, true)) {
                // The row is removed only after the database call returns true, and the same
                // remove, reload-if-empty and toast steps repeat in the branches below.
                adapter.removeItemAt(position, true);
                if (!hasPosters(adapter)) {
                    activity.reload2();
                }
                AlertHelper.showInfoRes(null, R.string.string_poster_recycle_success, 0);
            } else {
                AlertHelper.showErrorRes(null, R.string.string_poster_recycle_failure, 0);
            }
        } else if ("copy".equals(value)) {
            //复制
            PosterBean copy = PosterDatabase.getInstance().duplicateWork(id);
            if (copy != null) {
                // The copy goes in at index 0 of the "data" group, and the scroll is posted to the
                // content view's queue so it runs after this call returns.
                adapter.insertItem("data", 0, copy, true);
                if (activity.getContentView() != null) {
                    activity.getContentView().post(() -> activity.getContentView().smoothScrollToPosition(0));
                }
            } else {
                AlertHelper.showErrorRes(null, R.string.string_poster_copy_failure, 0);
            }
        } else if ("export".equals(value)) {
            // Prefers the clicked view's own activity for the progress dialog and falls back to
            // the app's top activity; with neither, the export still runs without a dialog.
            FragmentActivity fragmentActivity = view2.getContext() instanceof FragmentActivity ? (FragmentActivity) view2.getContext() : App.getInstance2().getTopFragmentActivity();
            ProgressView move = fragmentActivity == null ? null : (ScheduleLoadingDialogFragment) DialogManager.getInstance().show(fragmentActivity, ScheduleLoadingDialogFragment.class, null);
            if (move != null) {
                // setMax is applied only when a dialog was shown; move may be null and is still
                // handed to BitmapSaveTask.
                move.setMax(10);
            }
            AppConfigPrefs prefs = AppConfigPrefs.getInstance();
            // The id passes through ElementJsonLoader, CanvasJsonParser, DrawingHolderCreator and
            // BitmapSaveTask in that order, each consuming the previous step's output; the bitmap
            // is PNG when the drawing_export_png preference is true and JPEG otherwise, at the
            // drawing_export_quality preference with 80 as default, and PosterExportObserver
            // receives the result on the main thread.
            Observable.just(id).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .map(new ElementJsonLoader())
                    .map(new CanvasJsonParser())
                    .map(new DrawingHolderCreator())
                    .map(new BitmapSaveTask()
                            .setFormat(prefs.getBoolean("drawing_export_png",false)? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG)
                            .setQuality(prefs.getInt("drawing_export_quality",80))
                            .bindView(move,11,99))
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new PosterExportObserver());
        } else if ("drafts_delete".equals(value)) {
            //删除
            if (PosterDatabase.getInstance().removeWork(id, false)) {
                adapter.removeItemAt(position, true);
                if (!hasPosters(adapter)) {
                    activity.reload2();
                }
                AlertHelper.showInfoRes(null, R.string.string_delete_success, 0);
            } else {
                AlertHelper.showErrorRes(null, R.string.string_delete_failure, 0);
            }
        } else if ("recycle_delete".equals(value)) {
            //彻底删除
            if (PosterDatabase.getInstance().deleteFromRecycle(id)) {
                adapter.removeItemAt(position, true);
                if (!hasPosters(adapter)) {
                    activity.reload2();
                }
                AlertHelper.showInfoRes(null, R.string.string_delete_success, 0);
            } else {
                AlertHelper.showErrorRes(null, R.string.string_delete_failure, 0);
            }
        } else if ("drafts_save".equals(value)) {
            if (PosterDatabase.getInstance().markAsUdid(id)) {
                adapter.removeItemAt(position, true);
                if (!hasPosters(adapter)) {
                    activity.reload2();
                }
                AlertHelper.showInfoRes(null, R.string.string_poster_drafts_save_success, 0);
            } else {
                AlertHelper.showErrorRes(null, R.string.string_poster_drafts_save_failure, 0);
            }
        } else if ("recycle_recover".equals(value)) {
            //从回收站恢复
            if (PosterDatabase.getInstance().restoreFromRecycle(id)) {
                adapter.removeItemAt(position, true);
                if (!hasPosters(adapter)) {
                    activity.reload2();
                }
                AlertHelper.showInfoRes(null, R.string.string_poster_recover_success, 0);
            } else {
                AlertHelper.showErrorRes(null, R.string.string_poster_recover_failure, 0);
            }
        } else if ("edit".equals(value)) {
            //编辑
            Context context = view2.getContext();
            DrawingEditerActivity.launchIntent(
                    context,
                    new DrawingEditerActivity.Builder(context)
                            .setSource(new PosterSource(bean.getType(), id, bean.getMd5()))
                            .setScene("export")
                            .build()
            );

        } else if ("publish_template_storage".equals(value)) {
            //投稿为模板
            AlertHelper.showLoadingText(null,"正在投稿中...",null);
            // Publishing first shows a loading text, then on the io scheduler checks the id with
            // TemplateExistCheck("template"), runs the export's load, parse and holder steps with
            // DrawingResourceConverter and ResourcePreloadTask added before the holder step,
            // publishes with TemplatePublisher and ends in CacheClearer; ResultObserver gets the
            // outcome on the main thread with its success message.
            Observable.just(id)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .map(new TemplateExistCheck("template"))
                    .map(new ElementJsonLoader())
                    .map(new CanvasJsonParser())
                    .map(new DrawingResourceConverter())
                    .map(new ResourcePreloadTask())
                    .map(new DrawingHolderCreator())
                    .map(new TemplatePublisher(id,-1L,null,null))
                    .map(new CacheClearer<>())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new ResultObserver("投稿成功，审核完成后将自动发布!"));
        }
    }


}
