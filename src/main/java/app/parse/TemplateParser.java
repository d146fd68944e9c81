/*
 * Builds a Project from a template JSON object: name, size, string parameters, background, an
 * optional address group and an ordered list of layers. parseTemplate reads the top-level keys and
 * hands each layer object to parseLayer. parseLayer picks the element class from the ct field and
 * lets Gson fill it in. Groups recurse through parseLayer, so nested layers get their own classes.
 * Missing or unrecognised entries yield null and are skipped, and a null Gson is replaced by a new
 * default one.
 */
package app.parse;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import app.drawing.project.Project;
import app.layer.Layer;
import app.layer.LayerGroup;
import app.design.layer.BackgroundElement;
import app.design.layer.ImageElement;
import app.design.layer.QrCodeElement;
import app.design.layer.ShapeElement;
import app.design.layer.TextElement;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TemplateParser {

    public Project parseTemplate(JSONObject jp, Gson gson) {
        if (jp == null) {
            return null;
        }
        if (gson == null) {
            gson = new Gson();
        }
        Project project = new Project();
        project.setName(jp.optString("n", ""));
        project.setWidth(jp.optInt("w", 0));
        project.setHeight(jp.optInt("h", 0));
        JSONObject jo = jp.has("cp") ? jp.optJSONObject("cp") : null;
        if (jo != null) {
            // Every value under cp is read as a string, so the params map holds strings.
            HashMap params = gson.fromJson(jo.toString(), new TypeToken<HashMap<String, String>>() {
            }.getType());
            project.setParams(params);
        }
        JSONObject jbg = jp.optJSONObject("b");
        if (jbg != null) {
            BackgroundElement background = gson.fromJson(jbg.toString(), BackgroundElement.class);
            project.setBackground(background);
        }
        Layer lay = parseLayer(jp.optJSONObject("a"), gson);
        // The address is kept only when entry a parses to a LayerGroup, which needs ct group. Any
        // other element type is dropped.
        if (lay != null && lay instanceof LayerGroup) {
            project.setAddress((LayerGroup) lay);
        }
        JSONArray jls = jp.optJSONArray("l");
        // A missing or non-array l gives zero layers.
        int llen = jls == null ? 0 : jls.length();
        Layer la;
        for (int i = 0; i < llen; i++) {
            la = parseLayer(jls.optJSONObject(i), gson);
            // Entries that are not objects or have an unknown ct parse to null and are left out,
            // so the layer list can be shorter than l.
            if (la != null) {
                project.getLayers().add(la);
            }
        }
        return project;
    }

    public Layer parseLayer(JSONObject jo, Gson gson) {
        if (jo == null) {
            return null;
        }
        if (gson == null) {
            gson = new Gson();
        }
        // A missing ct gives an empty string, which matches no branch and ends in null.
        String type = jo.optString("ct");
        if ("background".equals(type)) {
            return gson.fromJson(jo.toString(), BackgroundElement.class);
        } else if ("image".equals(type)) {
            return gson.fromJson(jo.toString(), ImageElement.class);
        } else if ("shape".equals(type)) {
            return gson.fromJson(jo.toString(), ShapeElement.class);
        } else if ("text".equals(type)) {
            return gson.fromJson(jo.toString(), TextElement.class);
        } else if ("qrcode".equals(type)) {
            return gson.fromJson(jo.toString(), QrCodeElement.class);
        } else if ("group".equals(type)) {
            // Each child is parsed again through this method, so it gets its concrete class from
            // its own ct. Groups nest to any depth by recursion.
            // The children are left out of the group's own parse: Gson cannot build the abstract Layer.
            JsonObject jg = JsonParser.parseString(jo.toString()).getAsJsonObject();
            // Only the parsed copy loses l; jo still has it for the loop below.
            jg.remove("l");
            Layer layer = gson.fromJson(jg, LayerGroup.class);
            JSONArray jls = jo.optJSONArray("l");
            if (jls != null && jls.length() > 0) {
                Layer lay;
                int len = jls.length();
                for (int i = 0; i < len; i++) {
                    lay = parseLayer(jls.optJSONObject(i), gson);
                    if (lay != null) {
                        ((LayerGroup) layer).addLayer(lay);
                    }
                }
            }
            return layer;
        }
        return null;
    }


}
