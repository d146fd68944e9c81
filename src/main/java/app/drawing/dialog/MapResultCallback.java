package app.drawing.dialog;

import com.fenlazo.ui.drawing.DrawingEditerActivity;

import h.a.t0.f_2;

import java.util.Map;

import app.net.observer.WeakRefObserver;

/**
 * Holds the activity only weakly. Neither a result nor an error changes it.
 */
public class MapResultCallback extends WeakRefObserver<DrawingEditerActivity, Map> {

    public MapResultCallback(DrawingEditerActivity activity) {
        super(activity);
    }

    @Override
    public void onRefError(@f_2 DrawingEditerActivity object, Throwable e) {
    }

    @Override
    public void onRefNext(@f_2 DrawingEditerActivity object, Map o) {
    }
}
