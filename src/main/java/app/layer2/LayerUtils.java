/*
 * Static helpers that turn a Project's element tree into layer controllers and rewrite element
 * values in bulk. applyDrawingParams and applyRepeatedValues walk the address element, the
 * background and each top-level layer, and update LayerGroup members before the group itself. The
 * first works on a deep copy; the second changes the project passed in. collectProperties reads
 * the same tree back into a map from property key to its distinct values, and createController
 * picks a controller class by element type.
 */
package app.layer2;

import android.text.TextUtils;

import app.drawing.project.Project;
import app.layer.LayerGroup;
import app.layer.SelectionGroup;
import app.design.layer.BackgroundElement;
import app.design.layer.ImageElement;
import app.design.layer.QrCodeElement;
import app.design.layer.ShapeElement;
import app.design.layer.TextElement;
import app.image3.ImageUtils;
import app.image3.ValueParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Layer工具类
 */

public class LayerUtils {
    public static Project applyDrawingParams(Project project, HashMap<String, HashMap<String,String>> params){

        // Params are applied to a deep copy, so the input project keeps its values; a null copy or
        // null params returns the copy untouched.
        Project result = ImageUtils.deepCopy(project);
        if(result!=null && params!=null){
            //合并图片级参数
            if(params.containsKey("_drawing_params")){
                HashMap<String, String> drawingParams = result.getParams();
                if(drawingParams==null){
                    drawingParams = new HashMap<>();
                    result.setParams(drawingParams);
                }
                // Entries under "_drawing_params" are merged into the project's own params and
                // overwrite any key already present.
                drawingParams.putAll(params.get("_drawing_params"));
            }

            //处理背景级参数
            if(result.getAddress()!=null){
                result.setAddress(applyParamsToLayer(result.getAddress(), params));
            }
            if(result.getBackground()!=null){
                result.setBackground(applyParamsToLayer(result.getBackground(), params));
            }
            //处理元素级参数
            ArrayList<app.layer.Layer> layers = result.getLayers();
            int count = layers!=null?layers.size():0;
            for(int i=0; i<count; i++){
                // Each slot is set to the returned element, which is the same instance
                // applyParamsToLayer was given.
                layers.set(i, applyParamsToLayer(layers.get(i), params));
            }
        }
        return result;
    }

    public static <T extends app.layer.Layer> T applyParamsToLayer(T layer, HashMap<String,HashMap<String,String>> params){
        if(layer!=null && params!=null){
            // Group members are updated first, then the group's own property is matched like any
            // other element's.
            if(layer instanceof LayerGroup){
                ArrayList<app.layer.Layer> group = ((LayerGroup) layer).getLayers();
                int count = group.size();
                for(int i=0; i<count; i++){
                    applyParamsToLayer(group.get(i), params);
                }
            }
            String key = layer.getProperty();
            // The element's property key selects its map in params. Keys "val" (content), "vi"
            // (visibility) and "b" (background colour) apply to any element, and each is parsed
            // with the current value as fallback.
            if(key!=null && !key.isEmpty() && params.containsKey(key)){
                Map<String,String> values = params.get(key);
                if(values!=null && values.size()>0){
                    if(values.containsKey("val")){
                        layer.setContentValue(ValueParser.stringOrDefault(values.get("val"), layer.getContentValue()));
                    }
                    if(values.containsKey("vi")){
                        layer.setVisible(ValueParser.parseBoolean(values.get("vi"), layer.isVisible()));
                    }
                    if(values.containsKey("b")){
                        layer.setBackground(ValueParser.parseColor(values.get("b"), layer.getBackground()));
                    }
                    // Text elements also take "tc" for text colour, and QR code elements take "c"
                    // for their colour.
                    if(layer instanceof TextElement){
                        TextElement textLayer = (TextElement)layer;
                        if(values.containsKey("tc")){
                            textLayer.setColor(ValueParser.parseColor(values.get("tc"), textLayer.getColor()));
                        }
                    }
                    if(layer instanceof QrCodeElement){
                        QrCodeElement lawLayer = (QrCodeElement) layer;
                        if(values.containsKey("c")){
                            lawLayer.setColor(ValueParser.parseColor(values.get("c"), lawLayer.getColor()));
                        }
                    }
                }
            }
        }
        return layer;
    }

    public static Layer createController(app.layer.Layer element){
        // Returns null for a null element or one that matches none of the types below; the first
        // instanceof check that matches decides.
        if(element!=null){
            if(element instanceof TextElement){
                return new TextPresenter((TextElement) element);
            }
            else if(element instanceof ShapeElement){
                return new SvgController((ShapeElement) element);
            }
            else if(element instanceof BackgroundElement){
                return new PlainBitmapLayer((BackgroundElement) element);
            }
            else if(element instanceof QrCodeElement){
                return new QrCodeController((QrCodeElement) element);
            }
            else if(element instanceof ImageElement) {
                return new BitmapLayer<ImageElement>((ImageElement)element);
            }
            else if(element instanceof LayerGroup){
                return new GroupLayer<>((LayerGroup) element);
            }
        }
        return null;
    }

    public static Layer createControllerWithContext(app.layer.Layer element, RenderContext context){
        Layer controller = createController(element);
        // The controller is attached only when both it and the context exist, so a null context
        // returns an unattached controller.
        if(controller!=null && context!=null){
            controller.attachTo(context);
        }
       return controller;
    }

    public static Layer combineControllers(List<Layer> controllers){
        Layer result = null;
        // A null or empty list yields null and a single controller is returned unwrapped; two or
        // more are wrapped in a GroupController over a new SelectionGroup.
        if(controllers!=null && controllers.size()>=1){
            if(controllers.size()==1){
                result = controllers.get(0);
            }
            else{
                result = new GroupController(new SelectionGroup(controllers));
            }
        }
        return result;
    }

    /**
     * 按模式填充属性值
     * @param mode 填充模式：为 repeat 时取出的值会放回列表末尾
     * @param propertyKey 需要填充的属性
     * @param values 要填充的值列表
     */
    public static Project applyRepeatedValues(Project project, String mode, String propertyKey, List values){
        // Unlike applyDrawingParams, this changes the given project in place and consumes the
        // values list, which the address element, the background and the layers share in that
        // order.
        if(project!=null && !TextUtils.isEmpty(propertyKey) && values!=null && values.size()>=1){
            if(project.getAddress()!=null){
                    project.setAddress(fillLayer(project.getAddress(), mode, propertyKey, values));
            }
            if(project.getBackground()!=null){
                    project.setBackground(fillLayer(project.getBackground(), mode, propertyKey, values));
            }
            //处理元素级参数
            ArrayList<app.layer.Layer> layers = project.getLayers();
            int count = layers!=null?layers.size():0;
            for(int i=0; i<count; i++){
                layers.set(i, fillLayer(layers.get(i), mode, propertyKey, values));
            }
        }
        return project;
    }

    /**
     * 按模式从值列表中取值，填充分元素的属性
     * @param mode 填充模式：为 repeat 时取出的值会放回列表末尾
     * @param property 需要填充的属性key
     * @param values 要填充的值列表
     */
    public static <T extends app.layer.Layer> T fillLayer(T layer, String mode, String property, List values){
        // Example: values [A, B] and three matching elements. In "repeat" mode they get A, B, A
        // and the list ends as [B, A]. In any other mode they get A and B, and the third is left
        // unchanged because the list is then empty.
        if(layer!=null && !TextUtils.isEmpty(property) && values!=null && values.size()>=1){
            if(layer instanceof LayerGroup){
                ArrayList<app.layer.Layer> group = ((LayerGroup) layer).getLayers();
                int count = group.size();
                for(int i=0; i<count; i++){
                    fillLayer(group.get(i), mode, property, values);
                }
            }
            if(property.equals(layer.getProperty()) && !values.isEmpty()){
                // The value is removed from the front of the caller's list; a null value is
                // dropped without being set or put back.
                Object val = values.remove(0);
                if(val!=null){
                    layer.setContentValue(val.toString());
                    if("repeat".equals(mode)){
                        values.add(val);
                    }
                }
            }
        }
        return layer;
    }

    public static <T extends app.layer.Layer> T fillLayerFromMap(T layer, String mode, Map<String, List<String>> propertyValues){
        if(layer!=null && propertyValues!=null && propertyValues.size()>=1){
            // Each property key drives its own fillLayer pass over the tree, using and shrinking
            // that key's list.
            for(Map.Entry<String, List<String>> e : propertyValues.entrySet()) {
                fillLayer(layer, mode, e.getKey(), e.getValue());
            }
        }
        return layer;
    }

    public static Map<String, List<String>> collectProperties(Project project){
        Map<String, List<String>> properties = new HashMap<>();
        // An invalid project yields an empty map. The background is visited before the address
        // element and then each layer, which sets the order in which values are first seen.
        if(project!=null && project.isValid()){
            collectLayerProperties(project.getBackground(), properties);
            collectLayerProperties(project.getAddress(), properties);
            for(final app.layer.Layer e : project.getLayers()){
                collectLayerProperties(e, properties);
            }
        }
        return properties;
    }

    public static Map<String, List<String>> collectLayerProperties(app.layer.Layer layer, Map<String,List<String>> properties){
        // A null map is replaced by a new one, so callers can pass null and use the returned map.
        if(properties==null){
            properties = new HashMap<>();
        }
        if(layer!=null){
            if(layer instanceof LayerGroup){
                ArrayList<app.layer.Layer> group = ((LayerGroup) layer).getLayers();
                int count = group.size();
                for(int i=0; i<count; i++){
                    collectLayerProperties(group.get(i), properties);
                }
            }
            // Only elements with both a non-empty property and a non-empty content value count;
            // each value is added once per property, in first-seen order.
            if(!TextUtils.isEmpty(layer.getProperty()) && !TextUtils.isEmpty(layer.getContentValue())){
                List<String> values = properties.get(layer.getProperty());
                if(values==null){
                    values = new ArrayList<>();
                    properties.put(layer.getProperty(), values);
                }
                if(!values.contains(layer.getContentValue())){
                    values.add(layer.getContentValue());
                }
            }
        }
        return properties;
    }
}
