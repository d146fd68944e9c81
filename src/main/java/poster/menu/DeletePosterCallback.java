/*
 * Handles the reply to a poster delete request while holding the list controller weakly, so each
 * callback receives the controller as an argument. On code 0 it removes each requested id from the
 * adapter, then either reloads when the "data" group is left empty or refreshes the list once. Any
 * other code shows the response message, and an error shows the exception's message.
 */
package poster.menu;

import cn.quavatro.core.bean.ResultModel;

import com.fenlazo.R;
import com.fenlazo.module.dataview.SelectCellRecyclerAdapter;

import app.net.observer.WeakRefObserver;
import app.util.AlertHelper;
import app.list.PosterListController;



public class DeletePosterCallback extends WeakRefObserver<PosterListController, ResultModel<String>> {

    private final Integer[] ids;

    public DeletePosterCallback(PosterListController activity, Integer[] ids) {
        super(activity);
        this.ids = ids;
    }

    @Override
    public void onRefError(@io.reactivex.annotations.NonNull PosterListController controller, Throwable e) {
        AlertHelper.showErrorText(null, e.getLocalizedMessage(), null);
    }

    @Override
    public void onRefNext(@io.reactivex.annotations.NonNull PosterListController controller, ResultModel<String> response) {
        if (response.getCode() == 0) {
            //删除条目
            SelectCellRecyclerAdapter adapter = controller.getAdapter();
            if (adapter != null && ids != null) {
                // Ids are removed from last to first, each with false as the second argument; the
                // single notifyDataSetChanged or reload below follows the whole batch.
                for (int i = ids.length - 1; i >= 0; i--) {
                    adapter.removeItem(ids[i], false);
                }
                //判断本地数据大小
                if (adapter.getOrCreateGroup("data").size() < 1) {
                    //重新加载数据
                    controller.reload2();
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
            AlertHelper.showInfoRes(null,R.string.string_operate_success,0);
        } else {
            AlertHelper.showErrorText(null, response.getMsg(), null);
        }
    }

}
