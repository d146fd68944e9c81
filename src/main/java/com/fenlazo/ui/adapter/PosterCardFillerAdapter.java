/*
 * Turns each PosterSource into a drawing project for the poster cards. loadDrawing starts from the
 * item and applies the loader, the content extractor and the content processor in that order on
 * the io scheduler. Changing the processor's style callback rebinds every card so each picks up
 * the new style.
 */
package com.fenlazo.ui.adapter;

import androidx.annotation.NonNull;

import com.fenlazo.module.bean.PosterSource;

import app.drawing.project.Project;
import app.drawing.panel.style.StyleBuilder;
import app.poster.load.CachedPosterLoader;
import app.poster.load.ContentExtractor;
import app.poster.load.ContentProcessor;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

public class PosterCardFillerAdapter extends PosterCardAdapter<PosterSource, PosterCardAdapter.ViewHolder> {

    private final CachedPosterLoader sourceMapper;
    private final ContentExtractor coverMapper;
    private final ContentProcessor drawingMapper;

    public PosterCardFillerAdapter() {
        super();
        sourceMapper = new CachedPosterLoader();
        coverMapper = new ContentExtractor();
        drawingMapper = new ContentProcessor();
    }

    @NonNull
    @Override
    public Observable<Project> loadDrawing(int position) {
        // getItem runs right away on the calling thread; only the three map stages run on io.
        return Observable.just(getItem(position))
                .subscribeOn(Schedulers.io())
                .map(sourceMapper)
                .map(coverMapper)
                .map(drawingMapper);
    }

    public StyleBuilder getDrawingConfig() {
        return drawingMapper.getCallback();
    }
    public void setDrawingConfig(StyleBuilder config) {
        drawingMapper.setCallback(config);
        notifyDataSetChanged();
    }
}
