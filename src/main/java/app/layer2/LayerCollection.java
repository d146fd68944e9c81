/*
 * Operations on an ordered list of layers: reading, inserting, removing, swapping, grouping and
 * ungrouping, and notifying about changed layers.
 */
package app.layer2;

import androidx.annotation.NonNull;

import java.util.List;

public interface LayerCollection {
    List<Layer> getLayers2(boolean readonly);

    GroupLayer groupLayers(Layer... elements);
    boolean insertLayers(int position, Layer... elements);
    void notifyLayersChanged(Layer... elements);
    boolean removeLayers(Layer... elements);

    int getLayerCount();
    boolean swapLayers(int i, int j);
    boolean ungroupLayer(GroupLayer group);
    int indexOfLayer(@NonNull Layer elements);
}
