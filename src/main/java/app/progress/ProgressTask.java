/*
 * Base for an RxJava Function that reports progress to a weakly held ProgressView. bindView or
 * bindHost set the band of the overall bar this task covers, and updateProgress maps the task's
 * own 0–100 value into that band on the main thread. With a host bound, the view is fetched later
 * through attachFromHost; until a view is attached, progress and message calls do nothing.
 */
package app.progress;

import app.cache.TaskExecutor;

import io.reactivex.functions.Function;

import java.lang.ref.WeakReference;

public abstract class ProgressTask<T,R> implements Function<T, R> {

    private WeakReference<ProgressView> progressView;
    private WeakReference<ProgressHost> host;

    private int maxProgress = 100;
    private int minProgress = 0;

    public ProgressTask() {
        super();
    }

    private void applyProgress(ProgressView progress, int value, int max) {
        // Example: band 20–60 and value 50 give 20 + 0.5 × 40 = 40; the result is capped at 100.
        int mMax = (int) Math.min(100,minProgress+(value / 100f * (maxProgress-minProgress)));
        progress.setProgress(mMax,max);
    }

    public boolean isViewAttached() {
        return null != progressView && null != progressView.get();
    }

    public void setMessage(CharSequence s) {
        ProgressView view = this.progressView == null?null:this.progressView.get();
        if(null != view) {
            TaskExecutor.getInstance().runOnMain(()->{
                view.setMessage(s);
            });
        }
    }

    public void setProgress(int max) {
        this.updateProgress(max,-1);
    }

    public void updateProgress(int max,int v) {
        ProgressView view = this.progressView == null?null:this.progressView.get();
        // The lambda captures the view strongly, so it stays referenced until the posted runnable
        // runs.
        if(null != view) {
            TaskExecutor.getInstance().runOnMain(()->{
                applyProgress(view,max,v);
            });
        }
    }

    /**
     * Returns this for chaining into map; only the host is stored, so attachFromHost must run
     * before updates reach a view.
     */
    public Function<T, R> bindHost(ProgressHost host,int min,int max) {
        this.host = host == null?null:new WeakReference<>(host);
        this.minProgress = min;
        this.maxProgress = max;
        return this;
    }

    public Function<T, R> bindView(ProgressView view,int min,int max) {
        this.progressView = view == null?null:new WeakReference<>(view);
        this.minProgress = min;
        this.maxProgress = max;
        return this;
    }

    public void attachView(ProgressView view) {
        this.progressView = view == null?null:new WeakReference<>(view);
    }

    public boolean attachFromHost() {
        ProgressHost host = this.host == null?null:this.host.get();
        if(null != host) {
            attachView(host.getView());
        }
        return null != host;
    }

}
