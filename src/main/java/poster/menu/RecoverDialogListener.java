/*
 * Handles the confirm button of a dialog that restores a recycled poster, optionally opening it in
 * the editor afterward. It acts only when which equals R.id.submit and both controller and adapter
 * are still present: it restores the item at the stored position, removes that row, reloads when
 * no posters remain, then either launches the editor for action "edit" or shows a success toast.
 */
package poster.menu;

import android.content.Context;
import android.content.DialogInterface;

import com.fenlazo.R;
import com.fenlazo.module.bean.PosterBean;
import com.fenlazo.module.bean.PosterSource;
import com.fenlazo.module.dataview.SelectCellRecyclerAdapter;
import com.fenlazo.ui.drawing.DrawingEditerActivity;

import app.core.AppContext;
import app.poster.db.PosterDatabase;
import app.util.AlertHelper;
import app.list.PosterListController;

import java.lang.ref.WeakReference;

public class RecoverDialogListener implements DialogInterface.OnClickListener {

    private final WeakReference<PosterListController> activityRef;
    private final int position;
    private final String action;

    public RecoverDialogListener(PosterListController activity, String action, int position) {
        activityRef = new WeakReference<>(activity);
        this.action = action;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PosterListController activity = activityRef.get();
        SelectCellRecyclerAdapter adapter = activity != null ? activity.getAdapter() : null;
        if (adapter != null && dialog != null && which == R.id.submit) {
            PosterBean posterBean = (PosterBean) adapter.getItem(position);
            // getContentView() must not be null here; the application context is used only when
            // the view returns no context.
            Context context = activity.getContentView().getContext();
            if (context == null) {
                context = AppContext.getContext();
            }

            // The row is removed only after the database restore returns true; on failure a
            // warning is shown and the list is left as it was.
            if (PosterDatabase.getInstance().restoreFromRecycle(posterBean.getId())) {

                adapter.removeItemAt(position, true);
                if (!PosterMenuListener.hasPosters(adapter)) {
                    activity.reload2();
                }
                // For "edit" the editor source type is fixed to "udid" rather than taken from the
                // bean.
                if ("edit".equals(action)) {
                    //跳转到编辑页面
                    DrawingEditerActivity.launchIntent(context, new DrawingEditerActivity.Builder(context)
                            .setSource(new PosterSource("udid", posterBean.getId(), posterBean.getMd5()))
                            .setScene("export")
                            .build());
                } else {
                    AlertHelper.showInfoRes(null, R.string.string_poster_recover_success, 0);
                }
            } else {
                AlertHelper.showWarningRes(null, R.string.string_poster_recover_failure, 0);
            }
            // The weak reference is cleared after a handled submit, so later clicks on this
            // listener find no controller and do nothing.
            activityRef.clear();
        }
    }
}
