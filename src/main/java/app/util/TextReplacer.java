/*
 * Fills placeholders in a drawing with a list of values. It visits the background, the address
 * layer, then each layer in order, going into groups before checking the group itself. Each layer
 * whose content property equals key takes the next value from items: bitmap layers get it as an
 * image URI, text layers as text. The list is consumed as it goes. With from "repeat", each used
 * value goes back to the end, so values cycle: items [A, B] over three matching layers gives A, B,
 * A, while any other from gives A, B and leaves the third layer unchanged.
 */
package app.util;

import android.text.TextUtils;

import app.layer2.BitmapLayer;
import app.layer2.GroupLayer;
import app.layer2.Layer;
import app.layer2.TextPresenter;

import cn.quavatro.drawing.DrawingView;

import java.util.List;

public class TextReplacer {
    public static void replaceInView(DrawingView drawingView, String from, String key, List items) {
        if (drawingView == null || TextUtils.isEmpty(key) || items == null ||
                items.size() < 1) return;
        replaceInNode(drawingView.getLayerController().getBackground(), from, key, items);
        replaceInNode(drawingView.getLayerController().getAddress(), from, key, items);
        List<Layer> layers = drawingView.getLayerController().getLayers();
        int count = layers == null ? 0 : layers.size();
        for (int i = 0; i < count; i++) {
            // replaceInNode returns the same node it was given, so this stores each layer back
            // unchanged in identity.
            layers.set(i, replaceInNode(layers.get(i), from, key, items));
        }

    }

    public static <T extends Layer> T replaceInNode(T node, String from, String key, List items) {
        if (node == null || TextUtils.isEmpty(key) || items == null ||
                items.size() < 1) return node;
        if (node instanceof GroupLayer){
            List<Layer> children = ((GroupLayer) node).getLayerList();
            int size = children.size();
            for (int i = 0; i < size; i++) {
                replaceInNode(children.get(i), from, key, items);
            }
        }
        // Checked again here because replacing inside the group's children may already have
        // emptied items.
        if (items.isEmpty() || !key.equals(node.getContent().getProperty())) return node;
        Object val = items.remove(0);
        // A null entry is still used up and, even in "repeat" mode, not put back.
        if (val == null) return node;
        if(node instanceof BitmapLayer){
            ((BitmapLayer) node).setUriWithCrop(val.toString(), null);
        }else if(node instanceof TextPresenter){
            ((TextPresenter) node).setValue(val.toString());
        }
        // "repeat" puts the used value back so the values cycle
        if ("repeat".equals(from)) {
            items.add(val);
        }
        return node;
    }
}
