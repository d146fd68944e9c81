package app.poster.convert;

import app.core.AppContext;
import app.base.drawing.item.LayerItem;

import com.fenlazo.R;



public class PosterResourceConverter extends ResourceConverter<LayerItem> {

    public PosterResourceConverter() {
        super();
    }

    public PosterResourceConverter(String type) {
        super(type);
    }

    /**
     * Only the item's content layer is resolved. A null content counts as valid, and the item
     * passes through unchanged.
     */
    @Override
    public LayerItem apply(@io.reactivex.annotations.NonNull LayerItem drawing) throws Exception {
        if (validateLayer(drawing.getContent())) {
            return drawing;
        }
        throw new Exception(AppContext.getString(R.string.string_msg_resource_convert_error));
    }
}
