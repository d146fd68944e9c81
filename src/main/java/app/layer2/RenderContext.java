/*
 * Node in a renderer tree. Each default method hands the call to RenderContextKt, which forwards
 * it to the parent and falls back at the root; each implementation supplies getDensity and
 * attachLayer itself.
 */
package app.layer2;

import app.message.Command;

public interface RenderContext {

    RenderContext getParent();

    default String resolveString(String text) {
        return RenderContextKt.resolveString(this, text);
    }

    default void setOverlay(Command overlay) {
        RenderContextKt.setOverlay(this, overlay);
    }

    default float getScale() {
        return RenderContextKt.getScale(this);
    }

    float getDensity();

    default boolean matchesProperty(String key, String val) {
        return RenderContextKt.matchesProperty(this, key, val);
    }

    void attachLayer(Layer layer);
}
