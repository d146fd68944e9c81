/*
 * Callback for a layer that changed, with a string index, or was removed.
 */
package app.layer2;

public interface LayerListener {
    void onLayerChanged(Layer child, String index);
    void onLayerRemoved(Layer child);
}
