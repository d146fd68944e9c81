/*
 * View side of task progress: message text, value with maximum, maximum alone.
 */
package app.progress;

public interface ProgressView {

    void setMessage(CharSequence s);
    void setProgress(int v, int max);
    void setMax(int max);
}
