package app.view.contract;

import app.layer2.Layer;

/**
 * Getter and setter pair for a value restricted to Layer subtypes.
 */
public interface ValueHolder<T extends Layer> {
    T getValue();
    void setValue(T data);
}
