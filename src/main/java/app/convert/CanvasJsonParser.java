/*
 * Turns a JSON string into a Project through the shared TemplateParser. Empty input and projects
 * that fail isValid are rejected with an exception, and malformed JSON already throws in the
 * JSONObject constructor.
 */
package app.convert;

import com.google.gson.Gson;


import io.reactivex.functions.Function;

import org.json.JSONObject;

import app.drawing.SingletonCache;
import app.parse.TemplateParser;
import app.drawing.project.Project;

public class CanvasJsonParser implements Function<String, Project> {

    @Override
    public Project apply(@io.reactivex.annotations.NonNull String content) throws Exception {
        if (null == content || content.isEmpty()) {
            throw new Exception("Content cannot be empty!");
        }
        final Project bean = SingletonCache.get(TemplateParser.class).parseTemplate(new JSONObject(content), new Gson());
        if (!bean.isValid()) {
            throw new Exception("Invalid canvas content!");
        }
        return bean;
    }
}
