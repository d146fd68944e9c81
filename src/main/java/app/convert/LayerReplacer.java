/*
 * Applies a map of per-key parameter replacements to a Project through
 * LayerUtils.applyDrawingParams and returns whatever that call returns.
 */
package app.convert;


import io.reactivex.functions.Function;

import app.layer2.LayerUtils;
import app.drawing.project.Project;

import java.util.HashMap;

public class LayerReplacer implements Function<Project, Project> {

    /**
     * The outer key and the inner key-value pairs are interpreted only by
     * LayerUtils.applyDrawingParams.
     */
    private HashMap<String, HashMap<String, String>> replacements;

    public LayerReplacer(HashMap<String, HashMap<String, String>> replacements) {
        this.replacements = replacements;
    }

    @Override
    public Project apply(@io.reactivex.annotations.NonNull Project project) throws Exception {
        return LayerUtils.applyDrawingParams(project, replacements);
    }
}
