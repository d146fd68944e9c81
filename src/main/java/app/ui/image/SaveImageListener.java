/*
 * Reacts to an image download tied to a view: on success it re-enables the view, shows a toast and
 * releases itself; on error it only releases. Progress and start are ignored, and the view is held
 * weakly so the listener does not keep it alive.
 */
package app.ui.image;

import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import cn.quavatro.core.R;

import app.core.AppContext;
import app.download.DownloadListener2;

import java.io.File;
import java.lang.ref.WeakReference;

public class SaveImageListener implements DownloadListener2 {

    private final WeakReference<View> viewRef;

    public SaveImageListener(View view) {
        this.viewRef = view == null ? null : new WeakReference<View>(view);
    }

    @Override
    public void onProgress(String url, float progress, long size) {

    }

    @Override
    public boolean onResult(String url, Uri uri, File file) {
        View view = this.viewRef == null ? null : this.viewRef.get();
        if(view != null){
            view.setEnabled(true);
        }

        // The toast uses the application context, so it shows even when the view has been
        // collected.
        Toast.makeText(AppContext.getContext(), R.string.download_msg_image_save_dicm, Toast.LENGTH_SHORT).show();
        // 下载成功也立即释放该监听。
        this.release();
        return false;
    }

    @Override
    public void onError(String url, String message) {
        // release re-enables the view too, so it is usable again after a failure as well as after
        // success.
        this.release();
    }

    @Override
    public void onStart(String url) {

    }

    /**
     * Runs from both onResult and onError. The second call finds the reference cleared and does
     * nothing.
     */
    public void release(){
        View view = this.viewRef == null ? null : this.viewRef.get();
        if(view != null){
            view.setEnabled(true);
        }
        if(this.viewRef != null){
            this.viewRef.clear();
        }
    }
}
