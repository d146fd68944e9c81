/*
 * Collects per-key value lists and a style map, then writes them onto a Project. addValues drops
 * null entries and forwards to addModes, which stores each non-empty list and, when repeats are
 * allowed, an empty marker entry under "mode_" plus the key. applyTo hands each real key to
 * LayerUtils.applyRepeatedValues, passing "repeat" when that key's marker exists, and then applies
 * styles through LayerUtils.applyDrawingParams.
 */
package app.drawing.panel.style;

import android.text.TextUtils;

import app.drawing.project.Project;
import app.layer2.LayerUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StyleBuilder {

    /**
     * Holds each key's values plus a "mode_"+key marker for keys allowing repeats; marker values
     * are always empty lists.
     */
    private Map<String,List> modes;
    private HashMap<String, HashMap<String,String>> styles;

    public Project applyTo(Project project) {
        if(modes != null && modes.size()>0 && project != null){
            for (String key : modes.keySet()){
                // Marker keys are skipped here and only checked as flags. A real key starting with
                // "mode_" is skipped too. Each call fills from a copy, so the stored values serve every project.
                if(key != null && !key.startsWith("mode_")){
                    LayerUtils.applyRepeatedValues(project,
                            modes.containsKey("mode_"+key)?"repeat":null,key,new ArrayList(modes.get(key)));
                }
            }
        }

        if(styles != null && styles.size()>0 && project != null){
            // The returned project replaces the local reference, so callers must use applyTo's
            // result rather than the object they passed in.
            project = LayerUtils.applyDrawingParams(project,styles);
        }

        // A null project passes through unchanged.
        return project;
    }

    public boolean isValid(){
        // A non-null styles map counts as valid even when empty, although applyTo skips an empty
        // one.
        return hasModes() || styles != null;
    }

    public boolean hasModes(){
        return modes != null && modes.size()>0;
    }

    public StyleBuilder addModes(String key, boolean allowRepeat, List values){
        if(!TextUtils.isEmpty(key) && values != null && values.size() > 0){
            if(modes == null){
                modes = new HashMap<>();
            }
            // A repeated key replaces its earlier list, but a marker left by an earlier
            // allowRepeat call stays even when this call passes false.
            modes.put(key, values);
            if(allowRepeat){
                modes.put("mode_"+key, new ArrayList());
            }
        }
        return this;
    }

    public StyleBuilder addValues(String key, boolean allowRepeat, Object ...values){
        if(!TextUtils.isEmpty(key) && values != null &&values.length > 0){
            // For example, addValues("k", false, "a", null, "b") stores [a, b], while all-null
            // values store nothing.
            List styles = new ArrayList();
            for (Object s:values) {
                if(s != null){
                    styles.add(s);
                }
            }
            if(styles.size() > 0){
                addModes(key,allowRepeat,styles);
            }
        }
        return this;
    }

    public StyleBuilder setStyles(HashMap<String, HashMap<String,String>> styles){
        this.styles = styles;
        return this;
    }
}
