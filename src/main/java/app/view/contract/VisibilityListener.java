package app.view.contract;

/**
 * Single callback reporting a visibility change as a boolean.
 */
public interface VisibilityListener {
    void onVisibilityChanged(boolean visibility);
}
