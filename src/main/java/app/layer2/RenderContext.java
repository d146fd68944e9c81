package app.layer2;

import app.message.Command;

public interface RenderContext {

    /**
     * Null at the top of the chain; RenderContextKt then falls back to defaults.
     */
    RenderContext getParent();

    String resolveString(String text);

    void setOverlay(Command overlay);

    float getScale();

    float getDensity();

    boolean matchesProperty(String key, String val);

    void attachLayer(Layer layer);
}
