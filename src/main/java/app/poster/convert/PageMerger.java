package app.poster.convert;

import app.core.AppContext;
import design.page.PageModel;
import app.layer2.Layer;
import com.fenlazo.R;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

/**
 * 所有图层合并为一个图层
 */
public class PageMerger implements Function<PageModel, Layer> {
    /**
     * Fails on a page with no layers. A single layer is returned as is, and several are grouped so
     * callers always get one Layer.
     */
    @Override
    public Layer apply(@NonNull PageModel pageModel) throws Exception {
        final int count = pageModel.getLayers().size();
        if(count < 1){
            throw new Exception(AppContext.getString(R.string.string_msg_invalid_drawing_data));
        }
        return count == 1 ? pageModel.getLayers().get(0) : pageModel.groupLayers(pageModel.getLayers().toArray(new Layer[count]));
    }
}
