/*
 * Builds a Project from the JSON of a single layer, sizing the project to that layer's width and
 * height after truncating both to int. A group layer is moved to the origin and only its children
 * become the project's layers. Any other layer is appended as the project's only layer.
 */
package app.convert;

import com.google.gson.Gson;


import io.reactivex.functions.Function;

import org.json.JSONObject;

import app.drawing.SingletonCache;
import app.parse.TemplateParser;
import app.drawing.project.Project;
import app.layer.Layer;
import app.layer.LayerGroup;

public class LayerJsonParser implements Function<String, Project> {

    @Override
    public Project apply(@io.reactivex.annotations.NonNull String content) throws Exception {
        if (null == content || content.isEmpty()) {
            throw new Exception("Content cannot be empty!");
        }
        final Layer si = SingletonCache.get(TemplateParser.class).parseLayer(new JSONObject(content), new Gson());
        if (null == si || !si.isValid()) {
            throw new Exception("Invalid layer content!");
        }
        final Project project = new Project();
        project.setWidth((int) si.getW());
        project.setHeight((int) si.getH());
        // The group itself is not kept; its children are set directly as the project's layer list.
        if (si instanceof LayerGroup) {
            si.setX(0f);
            si.setY(0f);
            project.setLayers(((LayerGroup) si).getLayers());
        } else {
            project.getLayers().add(si);
        }
        return project;
    }
}
