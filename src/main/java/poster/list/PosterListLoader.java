/*
 * Builds one page of poster rows from the local poster database for a list screen, choosing the
 * query from the url string: "recycle" lists recycled works, "drafts" calls listWorks with 0 as
 * its second argument, and any other value calls it with 1. On the first page of the recycle and
 * drafts lists a HeaderHintBean goes above the rows, and the result carries a status code, a
 * more-pages flag and the last row's update time.
 */
package poster.list;

import cn.quavatro.core.bean.ResultItemsModel;

import com.fenlazo.R;
import com.fenlazo.module.bean.PosterBean;
import com.fenlazo.module.bean.common.HeaderHintBean;

import app.loader.model.ModelLoader;
import app.poster.db.PosterDatabase;

import java.util.ArrayList;

public class PosterListLoader extends ModelLoader {


    /**
     * 构建数据
     */
    @Override
    public ResultItemsModel buildModel(boolean firstPage, String url, int page, String size, boolean onlyLoad, int cacheByPage) {
        ResultItemsModel resultItemsModel = new ResultItemsModel();
        boolean isDeleteMode = "recycle".equals(url);
        boolean isDraftMode = "drafts".equals(url);
        ArrayList bannerItemList;
        if (isDeleteMode) {
            bannerItemList = PosterDatabase.getInstance().listRecycled(0, size, 20, page);
            if (firstPage && bannerItemList.size() > 0) {
                bannerItemList.add(0, new HeaderHintBean(R.string.icon_info, R.string.string_poster_recycle_info));
            }
        }else if (isDraftMode) {
            bannerItemList = PosterDatabase.getInstance().listWorks(0, 0, size, 20, page);
            if (firstPage && bannerItemList.size() > 0) {
                bannerItemList.add(0, new HeaderHintBean(R.string.icon_info, R.string.string_poster_drafts_info));
            }
        }else {
            bannerItemList = PosterDatabase.getInstance().listWorks(0, 1, size, 20, page);
        }
        // Code is 1 for an empty page and 0 otherwise.
        resultItemsModel.setCode(bannerItemList.size() < 1 ? 1 : 0);
        // A full page of 20 items means more may follow; for example 20 items gives true and 7
        // gives false, and the inserted header counts toward this size.
        resultItemsModel.setHasData(bannerItemList.size() >= 20);
        if(bannerItemList.size() > 0){
            // The last element is always a PosterBean, because the header is only ever inserted at
            // index 0 of a non-empty list.
            resultItemsModel.setBase(""+((PosterBean) bannerItemList.get(bannerItemList.size()-1)).getUpdate_at());
        }

        resultItemsModel.setData(bannerItemList);
        return resultItemsModel;
    }
}
