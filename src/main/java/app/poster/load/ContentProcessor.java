/*
 * Passes each project through ImageUtils.deepCopy and applies the optional style builder to the
 * returned object rather than to the input.
 */
package app.poster.load;

import app.drawing.panel.style.StyleBuilder;
import app.drawing.project.Project;
import app.image3.ImageUtils;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

public class ContentProcessor implements Function<Project, Project> {

    private StyleBuilder callback;

    public ContentProcessor() {
    }

    public ContentProcessor(StyleBuilder callback) {
        this.callback = callback;
    }

    @Override
    public Project apply(@NonNull Project project) throws Exception {
        Project clone = ImageUtils.deepCopy(project);
        // Without a callback the result is just the copy.
        if (callback != null) {
            callback.applyTo(clone);
        }
        return clone;
    }

    public StyleBuilder getCallback() {
        return callback;
    }

    /**
     * Returns this so it can be chained after construction.
     */
    public ContentProcessor setCallback(StyleBuilder callback) {
        this.callback = callback;
        return this;
    }
}
