/*
 * Receives WebView download requests and queues each one with DownloadService under the
 * application context. It builds a DownloadItem from the URL and content disposition, and picks
 * its type from the MIME type. Checks run in order: package archive first, then any video/ type,
 * then any image/ type. Everything else, including a null MIME type, falls to the last branch.
 */
package app.web.download;

import android.webkit.DownloadListener;

import app.core.AppContext;
import app.download.DownloadItem;
import cn.quavatro.core.module.download.DownloadService;

public class DownloadHandler implements DownloadListener {

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        // the first argument of DownloadItem selects the download type from the mime type
        if ("application/vnd.android.package-archive".equals(mimeType)) {
            DownloadItem item = new DownloadItem(1, url, contentDisposition);
            DownloadService.enqueue(AppContext.getContext(), item, null);
        } else if (mimeType != null && mimeType.startsWith("video/")) {
            DownloadItem item = new DownloadItem(5, url, contentDisposition);
            DownloadService.enqueue(AppContext.getContext(), item, null);
        } else if (mimeType != null && mimeType.startsWith("image/")) {
            DownloadItem item = new DownloadItem(2, url, contentDisposition);
            DownloadService.enqueue(AppContext.getContext(), item, null);
        } else {
            // Default branch for every MIME type not matched above.
            DownloadItem item = new DownloadItem(3, url, contentDisposition);
            DownloadService.enqueue(AppContext.getContext(), item, null);
        }
    }

}
