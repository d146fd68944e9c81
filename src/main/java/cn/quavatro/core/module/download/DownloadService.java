/*
 * Downloads a file over HTTP into app storage and reports the outcome to listeners keyed by the
 * download URL. Callers use the static enqueue method. It checks the URL, requests storage
 * permissions and starts the service with the DownloadItem as an intent extra. onHandleIntent
 * streams the response body into a temporary file and renames it to a name taken from
 * Content-Disposition or the URL. Depending on the item's type and insert flag, it then installs
 * the file or publishes it through MediaHelper with a completion notification. onCreate puts the
 * service in the foreground before any work, and onDestroy removes that notification and clears
 * the registry.
 */
package cn.quavatro.core.module.download;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import cn.quavatro.core.BaseApplication;
import cn.quavatro.core.R;
import cn.quavatro.core.app.base.IntentService;

import app.core.AppContext;
import app.cache.CacheStore;
import app.device.util.MediaHelper;
import app.image4.ImageUtils;
import app.device.util.NotificationHelper;
import app.device.util.StorageDirs;
import app.download.DownloadItem;
import app.download.DownloadListener2;
import app.download.DownloadRegistry;
import app.file.AppUtils;
import app.file.HashUtil;
import app.log.Logger;
import app.network.RetrofitManager;
import app.permission.PermissionRequester;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Every callback goes through DownloadRegistry.dispatch with the item's URL, so only listeners
 * registered under that exact URL hear about a download.
 */
public class DownloadService extends IntentService {

    private static final String DATA_KEY = "data";
    /**
     * Id of the ongoing foreground notification posted in onCreate and cancelled in onDestroy; it
     * lies outside the 1000–1004 range used by postNotification.
     */
    private static final int NOTIFICATION_ID = 9999;
    private static final int NOTIFICATION_SLOTS = 5;

    private NotificationManager notificationManager;
    private final NotificationHelper notificationHelper = new NotificationHelper();
    /**
     * Set once in the constructor and shared by the foreground notification and every finish
     * notification.
     */
    private final String channelId;
    /**
     * URLs this service instance has taken on; onHandleIntent adds each new one and silently skips
     * a URL already in the list.
     */
    private final List<String> downloadingUrls = new ArrayList<>();
    private int notificationIndex = 0;
    /**
     * Latest whole percent from the copy loop, kept in a field so the dispatch lambda in
     * reportProgress reads the value current when it runs.
     */
    private int progress;

    public DownloadService() {
        super("DownloadService");
        channelId = BaseApplication.getInstance().getPushTopic("download");
    }

    /**
     * Prefers the Content-Disposition header; for "attachment; filename=\"report.pdf\"" the split
     * on "; " gives a second part that becomes report.pdf once "filename=" and the quotes are
     * removed.
     */
    private String getFileName(Response response, String url){
        String name = null;
        if(response != null) {
            String disposition = response.header("Content-Disposition");
            if (!TextUtils.isEmpty(disposition)) {
                disposition.replace("attachment;filename=", "");
                disposition.replace("filename*=utf-8", "");
                String[] strArr = disposition.split("; ");
                if (strArr.length > 1) {
                    name = strArr[1].replace("filename=", "").replace("\"", "");
                    // Keeps only the text after the last slash or backslash, so "../a/b.txt"
                    // becomes "b.txt"; a bare "." or ".." is rejected so it cannot name the folder
                    // itself.
                    name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
                    if (".".equals(name) || "..".equals(name)) {
                        name = null;
                    }
                }
            }
        }
        if(TextUtils.isEmpty(name)){
            int start = url.lastIndexOf("/");
            int end = url.indexOf("?", start + 1);
            try{
                name = url.substring(start + 1, end > 0 ? end : url.length());
            }catch (Exception e){
            }
            // A segment with no dot after its first character, such as "readme" or ".cfg", is
            // replaced by a hash of the whole URL, as is any name the substring step failed to
            // produce.
            if(TextUtils.isEmpty(name) || name.indexOf(".") < 1){
                name = HashUtil.hash(url);
            }
        }
        return name;
    }

    private void reportEmptyUrl(DownloadItem item, DownloadListener2 listener){
        listener.onError(
                item.getUrl(),
                getString(R.string.download_msg_error_url_empty)
        );
    }

    private void reportDirError(DownloadItem item, DownloadListener2 listener){
        listener.onError(
                item.getUrl(),
                getString(R.string.download_msg_error_dir)
        );
    }

    private void reportProgress(DownloadItem item, long size, DownloadListener2 listener){
        listener.onProgress(
                item.getUrl(),
                progress,
                size
        );
    }

    private void showFileNotification(String title, String message, Uri uri, String mime){
        Notification notification = notificationHelper.buildNotification(
                DownloadService.this,
                channelId,
                title,
                message,
                notificationHelper.createViewIntent(this,
                        uri,
                        TextUtils.isEmpty(mime) ? "file/*" : mime
                ),
                android.R.drawable.stat_sys_download_done,
                null
        );
        postNotification(notification);
    }

    private void showImageNotification(Uri uri, Bitmap bitmap){
        Notification notification = notificationHelper.buildNotification(
                DownloadService.this,
                channelId,
                getString(R.string.download_msg_image_finish),
                getString(R.string.download_msg_image_finish_msg),
                notificationHelper.createViewIntent(this,
                        uri,
                        "image/*"
                ),
                R.drawable.icon_small_pic,
                bitmap
        );
        postNotification(notification);
    }
    private void postNotification(Notification notification){
        if(notificationManager == null){
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // Ids cycle 1001, 1002, 1003, 1004, 1000, then 1001 again, so at most five finish
        // notifications are shown and the sixth replaces the first.
        notificationManager.notify(1000 + ((++notificationIndex) % NOTIFICATION_SLOTS), notification);
    }
    /**
     * Reports bad input straight to the listener and never starts the service in those cases; a
     * null listener is allowed and just gets no callbacks.
     */
    public static void enqueue(Context context, DownloadItem item, DownloadListener2 listener){
        if(context == null){
            if(listener != null) {
                listener.onError(item.getUrl(), "Context NullPoint\uff01");
            }
            return;
        }

        // The case-insensitive "http" prefix test accepts both http and https URLs.
        if(item == null || item.getUrl() == null || !item.getUrl().toLowerCase().startsWith("http")){
            if(listener != null) {
                listener.onError(item.getUrl(), context.getResources().getString(R.string.download_msg_error_url));
            }
            return;
        }

        // Work continues only inside the permission callback; when the storage permissions are not
        // granted, nothing is started and the listener hears nothing.
        PermissionRequester.requestPermissions(context, (result, grantedList, deniedList, useful) -> {
            if(result) {
                Intent intent = new Intent(context, DownloadService.class);
                intent.putExtra(DATA_KEY, item);
                if (!AppUtils.startService(context, intent)) {
                    if (listener != null) {
                        listener.onError(
                                item.getUrl(),
                                context.getResources().getString(R.string.download_msg_error_run)
                        );
                    }
                } else if(listener != null){
                    // The listener is registered only after the service start succeeds. Any
                    // dispatch for this URL before registration reaches no listener.
                    DownloadRegistry.getInstance().register(item.getUrl(), listener);
                }
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Override
    public void onHandleIntent(@Nullable Intent intent) {
        // Runs the download synchronously, so every listener callback is made from the thread that
        // runs onHandleIntent.
        DownloadItem item = (DownloadItem) intent.getSerializableExtra(DATA_KEY);

        if(item == null || TextUtils.isEmpty(item.getUrl())) {
            DownloadRegistry.getInstance().dispatch(item.getUrl(), (DownloadListener2 listener) -> this.reportEmptyUrl(item, listener));
            return;
        }

        // The early returns here and on the folder error skip the registry cancel at the end of
        // this method.
        if(downloadingUrls.contains(item.getUrl())){
            return;
        }
        downloadingUrls.add(item.getUrl());

        DownloadRegistry.getInstance().dispatch(item.getUrl(), (DownloadListener2 listener) -> listener.onStart(item.getUrl()));

        // The folder defaults to DIRECTORY_DOWNLOADS when the item names no directory.
        StorageDirs fileDirs = CacheStore.getByClass(StorageDirs.class);
        File folder = fileDirs.getFilesDir(
                this,
                TextUtils.isEmpty(item.getDir()) ? Environment.DIRECTORY_DOWNLOADS : item.getDir()
        );

        if(folder == null){
            DownloadRegistry.getInstance().dispatch(item.getUrl(), (DownloadListener2 listener) -> this.reportDirError(item, listener));
            return;
        }

        String msg = null;
        File dest = null, tempFile = null;
        String mime = null;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            // Executes the request synchronously on the shared OkHttp client; any IOException
            // lands in the catch below with dest still null or set.
            Response response = RetrofitManager.getInstance().getClient().newCall(new Request.Builder().url(item.getUrl()).build()).execute();
            if(response != null && response.isSuccessful()){
                long sum = 0;
                long fileSize = response.body().contentLength();
                mime = response.body().contentType().toString();
                int process = 0;
                byte[] arr = new byte[32768];
                int len;
                // Any old file at the target name is deleted first, and bytes go to a sibling
                // ".tmp" file. The target name appears only after a complete copy and rename.
                dest = new File(folder, getFileName(response, item.getUrl()));
                if(dest.exists()){
                    dest.delete();
                }
                tempFile = new File(folder, dest.getName()+".tmp");
                if(tempFile.exists()){
                    tempFile.delete();
                }
                tempFile.createNewFile();
                inputStream = response.body().byteStream();
                outputStream = new FileOutputStream(tempFile);
                while ((len = inputStream.read(arr)) != -1){
                    outputStream.write(arr, 0, len);
                    // A zero-length read is written as nothing and skipped before the progress
                    // math.
                    if (len < 1) {
                        continue;
                    }
                    sum += len;
                    // Whole-percent progress: with a 1,000,000-byte body, four 32768-byte chunks
                    // give sum 131072, so p is 13.
                    int p = (int) ( sum * 100 / fileSize);
                    progress = p;
                    // Dispatches only when the integer percent changes, which caps progress
                    // callbacks at one per percent step instead of one per chunk.
                    if(process != p) {
                        DownloadRegistry.getInstance().dispatch(item.getUrl(), (DownloadListener2 listener) -> this.reportProgress(item, fileSize, listener));
                    }
                    process = p;
                }
                outputStream.flush();
                // When the rename fails, dest is cleared so the code after the try reports the
                // rename error message instead of a result.
                boolean result = tempFile.renameTo(dest);
                if(!result){
                    if(dest.exists()) {
                        dest.delete();
                    }
                    msg = getString(R.string.download_msg_error_rename);
                    Logger.error("文件重命名失败:" + null);
                    dest = null;
                }
            }else if(response != null){
                response.close();
            }
        } catch (IOException e) {
            // Any partly prepared target is removed and dest cleared so the error branch below
            // runs with the download error message.
            Logger.error("下载失败", e.getLocalizedMessage(), e);
            msg = getString(R.string.download_msg_error_download);
            if(dest != null && dest.exists()){
                dest.delete();
            }
            dest = null;
            e.printStackTrace();
        }finally {
            if(outputStream != null){
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(inputStream != null){
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Runs on every path. After a successful rename the temporary file no longer exists,
            // so this only cleans up after failures.
            if(tempFile != null){
                tempFile.delete();
            }
        }

        File file = dest;
        // The rename message is kept if set; otherwise the generic download error is sent.
        if(file == null){
            msg = TextUtils.isEmpty(msg) ?
                    getString(R.string.download_msg_error_download) :
                    msg;
            String finalMsg = msg;
            DownloadRegistry.getInstance().dispatch(item.getUrl(), (DownloadListener2 listener) -> listener.onError(item.getUrl(), finalMsg));
        }else{
            Uri insertUri = null;
            try{
                // Type 1 hands the file to the installer; types 2 and 5 and any other type publish
                // only when isInsert is true, into Pictures/app name, Movies/app name or Downloads
                // when no directory is given.
                if(item.getType() == 1){
                    insertUri = AppContext.getUriForFile(file);
                    AppUtils.installApk(this, file);
                }else if(item.getType() == 2 && item.isInsert()){
                    // The 150-pixel centre-square bitmap is decoded before publishing and used as
                    // the large image of the finish notification.
                    Bitmap bitmap = ImageUtils.decodeCenterSquare(file, 150);
                    insertUri = CacheStore.getByClass(MediaHelper.class).publish(this, 1, file, TextUtils.isEmpty(item.getDir())
                            ? (Environment.DIRECTORY_PICTURES+File.separator+getString(R.string.app_name))
                            : item.getDir()
                    );
                    showImageNotification(insertUri, bitmap);
                }else if(item.getType() == 5 && item.isInsert()){
                    insertUri = CacheStore.getByClass(MediaHelper.class).publishFile(this, 2, file, TextUtils.isEmpty(item.getDir())
                            ? (Environment.DIRECTORY_MOVIES+File.separator+getString(R.string.app_name))
                            : item.getDir(), null, "video/mp4"
                    );
                    showFileNotification(getString(R.string.download_msg_video_finish), getString(R.string.download_msg_video_finish_msg), insertUri, mime);
                }else if(item.isInsert()){
                    insertUri = CacheStore.getByClass(MediaHelper.class).publish(this, 0, file, TextUtils.isEmpty(item.getDir())
                            ? (Environment.DIRECTORY_DOWNLOADS)
                            : item.getDir()
                    );
                    showFileNotification(getString(R.string.download_msg_file_finish), getString(R.string.download_msg_file_finish_msg), insertUri, mime);
                }

            }catch (Exception e){
                // A publishing or notification failure is only logged; the result below is still
                // dispatched, with a file URI in place of the missing published one.
                Logger.error(e);
            }
            Uri uri = insertUri;
            // The file is passed as null if it no longer exists at its path after publishing.
            File f = file.exists() ? file : null;
            Uri u = uri == null ? AppContext.getUriForFile(file) : uri;
            DownloadRegistry.getInstance().dispatch(item.getUrl(), (DownloadListener2 listener) -> listener.onResult(item.getUrl(), u, f));
        }
        // Called after both the error and the result dispatch for this URL.
        DownloadRegistry.getInstance().cancel(item.getUrl());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The channel must exist before any notification is built on it, including the foreground
        // one below.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationHelper.createChannel(notificationManager, channelId, "系统消息通知");
        Notification notification = new NotificationCompat.Builder(this, channelId)
                .setOngoing(true)
                .setDefaults(0)
                .setOnlyAlertOnce(true)
                .setContentTitle(getResources().getString(R.string.download_run_tip))
                .setTicker(getResources().getString(R.string.download_run_tip))
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setProgress(0, 0, true)
                .build();
        // Makes the service foreground with an ongoing, silent, indeterminate progress
        // notification before any intent is handled.
        startForeground(NOTIFICATION_ID, notification);
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        if(notificationManager != null){
            notificationManager.cancel(NOTIFICATION_ID);
        }
        // Drops the registry instance along with every listener it holds, so downloads queued
        // later must register again through enqueue.
        DownloadRegistry.clearInstance();
        super.onDestroy();
    }
}
