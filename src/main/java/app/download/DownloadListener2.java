/*
 * Callbacks for one download, each receiving the key the download is registered under in
 * DownloadRegistry.
 */
package app.download;

import android.net.Uri;

import java.io.File;

public interface DownloadListener2 {
    void onProgress(String key, float flow, long speed);

    void onError(String key, String message);

    void onStart(String key);

    boolean onResult(String key, Uri uri, File file);
}
