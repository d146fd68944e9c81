/*
 * Declares reading, setting and animated setting of a percent value.
 */
package app.widget.progress.api;

public interface Percentable {
    float getPercent();

    void setPercent(float percent);

    void setSmoothPercent(float percent);

    void setSmoothPercent(float percent, long duration);
}
