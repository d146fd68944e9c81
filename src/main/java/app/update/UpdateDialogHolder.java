/*
 * Fills an update dialog's views from an UpdateDialogInfo, whether they sit in an inflated View or
 * directly in an Activity, and handles its upgrade, close and ignore clicks. The upgrade button
 * enqueues a download of the update URL with DownloadService. DownloadCallback then swaps the
 * button for a progress bar and advances it. On error it restores the button with a retry label,
 * and on completion it asks the listener to close the dialog. The callback holds the holder only
 * weakly and checks isAttached, so once release() nulls the views and listener, late download
 * events do nothing.
 */
package app.update;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quavatro.core.R;
import cn.quavatro.core.component.update.view.NumberProgressBar;
import cn.quavatro.core.module.download.DownloadService;

import app.download.DownloadItem;
import app.download.DownloadListener2;
import app.update.model.UpdateDialogInfo;

import java.io.File;
import java.lang.ref.WeakReference;

public class UpdateDialogHolder implements View.OnClickListener {

    /**
     * Used whenever info.getRes() is zero or negative, as with the -1 that
     * UpdateHelper.requestUpdate always sets.
     */
    private final int defaultIconRes =  R.mipmap.lib_update_app_top_bg;
    /**
     * Kept as fields because download callbacks update them long after construction; isAttached
     * tests exactly these two.
     */
    private TextView button;
    private NumberProgressBar progressBar;
    private UpdateDialogInfo info;
    private DialogListener listener;

    /**
     * The root must contain every looked-up ID, because bindViews dereferences each view without a
     * null check.
     */
    public UpdateDialogHolder(View view, UpdateDialogInfo info, DialogListener listener) {
        this.listener = listener;
        this.info = info;

        ImageView iconImg = view.findViewById(R.id.top_icon);
        button = view.findViewById(R.id.button);
        progressBar = view.findViewById(R.id.progress);
        TextView titleView = view.findViewById(R.id.title);
        TextView infoView = view.findViewById(R.id.update_info);
        View ignoreView = view.findViewById(R.id.ignore);
        View ic_close_container = view.findViewById(R.id.ic_close_container);
        View closeView = view.findViewById(R.id.close);

        bindViews(iconImg, titleView, infoView, ignoreView, ic_close_container, closeView);
    }
    /**
     * Same lookups as the View constructor, for layouts set directly on an Activity.
     */
    public UpdateDialogHolder(Activity dialog, UpdateDialogInfo info,DialogListener dialogListener) {
        this.listener = dialogListener;
        this.info = info;

        ImageView iconImg = dialog.findViewById(R.id.top_icon);
        button = dialog.findViewById(R.id.button);
        progressBar = dialog.findViewById(R.id.progress);
        TextView titleView = dialog.findViewById(R.id.title);
        TextView infoView = dialog.findViewById(R.id.update_info);
        View ignoreView = dialog.findViewById(R.id.ignore);
        View ic_close_container = dialog.findViewById(R.id.ic_close_container);
        View closeView = dialog.findViewById(R.id.close);
        bindViews(iconImg, titleView, infoView, ignoreView, ic_close_container, closeView);
    }

    /**
     * info.getData() must be non-null here, since the flag is read unguarded. The progress bar is
     * hidden and the button shown, so every dialog starts in its pre-download state.
     */
    private void bindViews(ImageView iconImg, TextView titleView, TextView infoView, View ignoreView, View ic_close_container, View closeView) {

        // For example, res -1 gives the default top background, and a real drawable ID above 0 is
        // used as is.
        iconImg.setImageResource(info.getRes()>0?info.getRes():defaultIconRes);
        // An empty or null label falls back to the fixed default upgrade text.
        button.setText(TextUtils.isEmpty(info.getButton())?"立即升级":info.getButton());
        if (!TextUtils.isEmpty(info.getTitle())) {
            titleView.setText(info.getTitle());
            titleView.setVisibility(View.VISIBLE);
        }else{
            titleView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(info.getDesc())) {
            infoView.setText(info.getDesc());
            infoView.setVisibility(View.VISIBLE);
        }else{
            infoView.setVisibility(View.GONE);
        }

        // flags below 3 can be closed, flag 1 can also be ignored
        ic_close_container.setVisibility(info.getData().getFlag()< 3?View.VISIBLE:View.GONE);
        ignoreView.setVisibility(info.getData().getFlag()==1?View.VISIBLE:View.GONE);
        progressBar.setVisibility(View.GONE);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(this);
        ignoreView.setOnClickListener(this);
        closeView.setOnClickListener(this);
    }

    /**
     * After this, isAttached returns false and the listener is gone, so a still-running
     * DownloadCallback stops touching views and stops closing the dialog.
     */
    public void release(){
        info = null;
        progressBar = null;
        button = null;
        listener = null;
    }

    public boolean isAttached() {
        return button != null && progressBar!=null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id==R.id.button) {
            // Each tap builds the item from the update URL with an in-progress title.
            // startDownload attaches a fresh DownloadCallback for it.
            startDownload(v.getContext(), new DownloadItem(1, info.getData().getUrl(), "升级文件下载中..."));
        }else if (id==R.id.close){
            if (listener!=null) {
                listener.onDialogClose();
            }
        }else if (id==R.id.ignore) {
            // Stores this version so that processResult later turns a flag-1 update with this
            // version or lower into flag 0.
            UpdateHelper.skipVersion(info.getData().getVer());
            if (listener!=null) {
                listener.onDialogClose();
            }
        }
    }

    private void startDownload(Context context, DownloadItem item) {
        DownloadService.enqueue(context, item, new DownloadCallback(this));
    }


    /**
     * Static, and holds the holder only through a WeakReference, so a pending download does not
     * keep the holder or its views from being collected.
     */
    public static class DownloadCallback implements DownloadListener2 {

        private final WeakReference<UpdateDialogHolder> holderRef;

        public DownloadCallback(UpdateDialogHolder holder) {
            // With a null holder, getHolder always returns null, and every callback leaves the UI
            // alone.
            this.holderRef = holder==null?null:new WeakReference<>(holder);
        }

        private void clearHolder() {
            if (holderRef != null) {
                holderRef.clear();
            }
        }

        private UpdateDialogHolder getHolder() {
            return holderRef==null?null:holderRef.get();
        }

        @Override
        public void onProgress(String tag, float progress, long current) {
            UpdateDialogHolder holder = getHolder();
            if (holder!=null && holder.isAttached()) {
                // Rounds to the nearest step on the 0–100 bar set in onStart; for example, 42.6
                // shows as 43.
                holder.progressBar.setProgress(Math.round(progress));
            }
        }

        @Override
        public boolean onResult(String tag, Uri uri, File file) {
            UpdateDialogHolder holder = getHolder();
            // A finished download closes the dialog through the listener, if one is still
            // attached.
            if (holder!=null && holder.listener!=null) {
                holder.listener.onDialogClose();
            }
            // Drops the reference so any event arriving after the result finds no holder.
            clearHolder();
            return false;
        }

        @Override
        public void onStart(String tag) {
            UpdateDialogHolder holder = getHolder();
            if (holder!=null && holder.isAttached()) {
                // INVISIBLE hides the button and blocks taps while keeping its space in the
                // layout.
                holder.button.setVisibility(View.INVISIBLE);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.setMax(100);
            }
        }

        @Override
        public void onError(String tag, String tips) {
            UpdateDialogHolder holder = getHolder();
            if (holder!=null && holder.isAttached()) {
                // The button keeps its click listener, so tapping the retry label runs onClick
                // again and enqueues a new download with a new callback.
                holder.button.setText("下载失败，重新下载");
                holder.button.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
            }
            clearHolder();
        }
    }

    /**
     * Called on close, on ignore, and when a download finishes.
     */
    public static interface DialogListener {
        void onDialogClose();
    }
}
