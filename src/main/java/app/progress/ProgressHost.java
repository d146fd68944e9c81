/*
 * Supplies the ProgressView that ProgressTask.attachFromHost attaches to.
 */
package app.progress;

public interface ProgressHost {
    ProgressView getView();
}
