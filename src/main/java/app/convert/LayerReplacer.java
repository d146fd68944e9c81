package app.convert;

import h.a.t0.f_2;
import h.a.x0.o;

import app.layer2.LayerUtils;
import app.drawing.project.Project;

import java.util.HashMap;

/**
 * Hands the project and the replacement map, kept as given, to LayerUtils.applyDrawingParams and
 * returns its result.
 */
public class LayerReplacer implements o<Project, Project> {

    private HashMap<String, HashMap<String, String>> replacements;

    public LayerReplacer(HashMap<String, HashMap<String, String>> replacements) {
        this.replacements = replacements;
    }

    @Override
    public Project apply(@f_2 Project project) throws Exception {
        return LayerUtils.applyDrawingParams(project, replacements);
    }
}
