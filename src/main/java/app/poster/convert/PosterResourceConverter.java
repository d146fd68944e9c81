/*
 * Pipeline step that runs validateLayer on a Layer's content, rewriting its local resource URIs in
 * place, and passes the same layer on. It fails the stream with a localized conversion error when
 * any resource cannot be resolved.
 */
package app.poster.convert;

import app.core.AppContext;
import app.layer2.Layer;

import com.fenlazo.R;



public class PosterResourceConverter extends ResourceConverter<Layer> {

    public PosterResourceConverter() {
        super();
    }

    public PosterResourceConverter(String type) {
        super(type);
    }

    @Override
    public Layer apply(@io.reactivex.annotations.NonNull Layer drawing) throws Exception {
        if (validateLayer(drawing.getContent())) {
            return drawing;
        }
        throw new Exception(AppContext.getString(R.string.string_msg_resource_convert_error));
    }
}
