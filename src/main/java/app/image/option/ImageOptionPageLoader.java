/*
 * Loads one page of images from the device media store for the image option list. Each page is
 * read newest first, with null or invalid items dropped. The model's flags come from the raw row
 * count. The first page also starts with an entry that opens the album.
 */
package app.image.option;

import cn.quavatro.core.bean.ResultItemsModel;

import com.fenlazo.R;
import com.fenlazo.module.drawing.bean.option.ImageOptionSelectBean;

import app.loader.model.ModelLoader;
import app.media.MediaQuery;
import app.picker.model.MediaItem;
import data.loader.DataLoaderListener;

import java.util.ArrayList;
import java.util.Iterator;

public class ImageOptionPageLoader extends ModelLoader {
    private final int pageSize = 50;
    private MediaQuery database;
    private final String selection;


    public ImageOptionPageLoader(DataLoaderListener loaderListener) {
        super(loaderListener);
        this.database = new MediaQuery();
        selection = MediaQuery.QueryBuilder.imageQuery(null, 0L);
    }


    @Override
    public ResultItemsModel buildModel(boolean firstLoad, String url, int pageID, String keyword, boolean refresh, int loadDataSize) {
        ResultItemsModel model = new ResultItemsModel();

        String orderBy = "_id desc";
        // The offset is pageID times 50, so pageID 2 reads rows 100 to 149.
        ArrayList list = database.listMedia(selection, orderBy, pageSize, pageID * pageSize);
        // size is taken before invalid items are removed. So a full page of 50 with some invalid
        // items still reports more data and code 0.
        int size = list.size();
        if (size > 0) {
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                MediaItem item = (MediaItem) iterator.next();
                if (item == null || !item.isValid()) {
                    iterator.remove();
                }
            }
        }
        // More data is assumed only when a full page came back. For example, 50 rows means true
        // and 37 rows means false.
        model.setHasData(size == pageSize);
        model.setCode(size > 0 ? 0 : 1);
        // the first page starts with an entry that opens the album
        if(firstLoad) {
            // The entry is added after the flags are set, so it does not count toward them.
            list.add(0, new ImageOptionSelectBean("", "album", R.mipmap.ic_document_list,false, ""));
        }
        model.setData(list);
        return model;
    }
}
