/*
 * Settings for SwipeBack's layout, filled in through Builder's chained setters. build returns the
 * same object the setters wrote to, so a setter called after build changes a config already handed
 * out. Fields that are never set keep their defaults: BOTTOM, sensitivity 1 and distance threshold
 * 0.25, with zero for scrim color, both alphas, velocity threshold and edge size, and edge off.
 */
package app.swipe.model;

public class SwipeConfig {
    private SwipePosition position = SwipePosition.BOTTOM;
    /**
     * Divides the system touch slop, so larger values start a drag sooner.
     */
    private float sensitivity = 1F;
    private int scrimColor;
    /**
     * Both alphas range from 0 to 1 and are scaled to 0 to 255 when the tint is drawn.
     */
    private float scrimStartAlpha;
    private float scrimEndAlpha;
    /**
     * Upward release speed in pixels per second above which the page closes. At 0, any upward
     * flick closes it.
     */
    private float velocityThreshold;
    private float distanceThreshold = 0.25F;
    private boolean edge;
    /**
     * The fraction of the height, measured from the bottom, where a swipe may start when edge is
     * on. With 0.2 on a 1000 px layout, touches at y 800 or lower on screen qualify.
     */
    private float edgeSize;

    public SwipePosition getPosition() {
        return position;
    }

    public float getSensitivity() {
        return sensitivity;
    }

    public int getScrimColor() {
        return scrimColor;
    }

    public float getScrimStartAlpha() {
        return scrimStartAlpha;
    }

    public float getScrimEndAlpha() {
        return scrimEndAlpha;
    }

    public float getVelocityThreshold() {
        return velocityThreshold;
    }

    public float getDistanceThreshold() {
        return distanceThreshold;
    }

    public boolean isEdge() {
        return edge;
    }

    public float getEdgeSize() {
        return edgeSize;
    }

    public static class Builder {
        private final SwipeConfig config = new SwipeConfig();

        public Builder position(SwipePosition position) {
            config.position = position;
            return this;
        }

        public Builder sensitivity(float sensitivity) {
            config.sensitivity = sensitivity;
            return this;
        }

        public Builder scrimColor(int color) {
            config.scrimColor = color;
            return this;
        }

        public Builder scrimStartAlpha(float alpha) {
            config.scrimStartAlpha = alpha;
            return this;
        }

        public Builder scrimEndAlpha(float alpha) {
            config.scrimEndAlpha = alpha;
            return this;
        }

        public Builder velocityThreshold(float threshold) {
            config.velocityThreshold = threshold;
            return this;
        }

        public Builder distanceThreshold(float threshold) {
            config.distanceThreshold = threshold;
            return this;
        }

        public Builder edge(boolean edge) {
            config.edge = edge;
            return this;
        }

        public Builder edgeSize(float size) {
            config.edgeSize = size;
            return this;
        }

        public SwipeConfig build() {
            return config;
        }
    }
}
