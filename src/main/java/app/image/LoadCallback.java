/*
 * Progress and error callbacks for one image load, identified by its url string.
 */
package app.image;

public interface LoadCallback {
    void onProgress(String url, int progress, int max);

    void onError(String url, Throwable err);
}
