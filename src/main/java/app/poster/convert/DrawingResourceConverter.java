/*
 * Pipeline step that runs validateDrawing on a Project, rewriting its local resource URIs in
 * place, and passes the same project on. It fails the stream with a localized conversion error if
 * any resource cannot be resolved.
 */
package app.poster.convert;

import app.core.AppContext;
import app.drawing.project.Project;

import com.fenlazo.R;



public class DrawingResourceConverter extends ResourceConverter<Project> {

    public DrawingResourceConverter() {
        super();
    }

    public DrawingResourceConverter(String type) {
        super(type);
    }

    @Override
    public Project apply(@io.reactivex.annotations.NonNull Project drawing) throws Exception {
        if (validateDrawing(drawing)) {
            return drawing;
        }
        throw new Exception(AppContext.getString(R.string.string_msg_resource_convert_error));
    }
}
