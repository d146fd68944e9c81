/*
 * Sets a ProgressView's progress value with -1 as the second argument.
 */
package app.progress;

public final class ProgressHelper {

    public static void setProgressOnly(ProgressView progress, int max) {
        progress.setProgress(max,-1);
    }
}
