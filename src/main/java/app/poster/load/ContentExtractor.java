/*
 * Maps loaded poster data to its Project, so later stages in the chain work on the project alone.
 */
package app.poster.load;

import com.fenlazo.module.bean.PosterData;

import app.drawing.project.Project;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

public class ContentExtractor implements Function<PosterData, Project> {

    @Override
    public Project apply(@NonNull PosterData posterData) throws Exception {
        return posterData.data();
    }
}
