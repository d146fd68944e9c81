/*
 * Base adapter for cards that each render a drawing project loaded asynchronously. Subclasses
 * supply an Observable<Project> per position, and onBindViewHolder hands it to the holder. The
 * holder subscribes on the main thread, shows a progress view until completion or error, and loads
 * each emitted project into its DrawingExtendView's layer controller. It keeps the subscription's
 * Disposable so a rebind or recycle cancels the earlier load, and one shared layer touch listener
 * is attached on bind and removed on recycle.
 */
package com.fenlazo.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.core.widget.adapter.recycler.SimpleRecyclerAdapter;
import cn.quavatro.drawing.DrawingExtendView;

import com.fenlazo.R;

import app.log.Logger;
import app.layer2.LayerListener;
import app.drawing.project.Project;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public abstract class PosterCardAdapter<T, VH extends PosterCardAdapter.ViewHolder>  extends SimpleRecyclerAdapter<T, VH> {

    /**
     * One listener shared by every bound drawing view; clearItems resets it to null.
     */
    private LayerListener touchListener;

    @Override
    public void clearItems() {
        touchListener = null;
        super.clearItems();
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        if (holder.drawingView != null) {
            // The tag encodes the bound position, e.g. position 3 gives "card_drawing_3"; it is
            // reset to null on recycle.
            holder.drawingView.setTag("card_drawing_" + position);
            holder.drawingView.setLayerTouchListener(touchListener);
        }
        holder.bindDrawing(loadDrawing(position));
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Always builds a base ViewHolder and casts it to VH unchecked.
        return (VH) new ViewHolder(getLayoutInflater(parent).inflate(R.layout.cell_item_card_drawing_extend_view, parent, false));
    }

    @Override
    public void onViewRecycled(@NonNull VH holder) {
        if (holder.drawingView != null) {
            holder.drawingView.setTag(null);
            // Clearing the layer controller and dropping the listener stop a recycled holder from
            // showing or reacting to its old item; dispose then cancels a load still running so it
            // cannot land on the next item.
            holder.drawingView.getLayerController().clear();
            holder.drawingView.setLayerTouchListener(null);
        }
        holder.dispose();
    }

    /**
     * Must return a non-null stream for the item at position; its own scheduling decides which
     * thread the loading runs on.
     */
    @NonNull
    public abstract Observable<Project> loadDrawing(int position);

    public static class ViewHolder extends RecyclerView.ViewHolder implements Observer<Project> {
        public DrawingExtendView drawingView;
        public View progressView;
        private Disposable disposable;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            drawingView = itemView.findViewById(R.id.drawing);
            progressView = itemView.findViewById(R.id.progress);
        }

        public void bindDrawing(@NonNull Observable<Project> drawings) {
            // Cancels the previous subscription first so a slow earlier load cannot overwrite the
            // new item's drawing.
            dispose();
            if (progressView != null) {
                progressView.setVisibility(View.VISIBLE);
            }
            // observeOn puts onNext, onError and onComplete on the main thread, where the views
            // are touched.
            drawings.observeOn(AndroidSchedulers.mainThread()).subscribe(this);
        }

        @Override
        public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {
            disposable = d;
        }

        @Override
        public void onNext(@io.reactivex.annotations.NonNull Project drawing) {
            if (drawingView != null) {
                // Each emitted project is loaded in turn.
                drawingView.getLayerController().load(drawing);
            }
        }

        public void dispose() {
            if (disposable != null) {
                // Can be called repeatedly: the field is nulled after disposal, so a later call
                // does nothing.
                if (!disposable.isDisposed()) {
                    disposable.dispose();
                }
                disposable = null;
            }
        }

        @Override
        public void onError(@io.reactivex.annotations.NonNull Throwable e) {
            Logger.error("onError", e.getLocalizedMessage());
            if (progressView != null) {
                progressView.setVisibility(View.GONE);
            }
            // Terminal events only drop the reference because the stream has already finished.
            disposable = null;
        }

        @Override
        public void onComplete() {
            if (progressView != null) {
                progressView.setVisibility(View.GONE);
            }
            disposable = null;
        }
    }

    public void setTouchListener(LayerListener touchListener) {
        this.touchListener = touchListener;
    }
}
