/*
 * Observer of a Map result that WeakRefObserver ties to the drawing editor activity through a weak
 * reference; neither the error nor the next-value callback acts on the activity or the value.
 */
package app.drawing.dialog;

import com.fenlazo.ui.drawing.DrawingEditerActivity;



import java.util.Map;

import app.net.observer.WeakRefObserver;

public class MapResultCallback extends WeakRefObserver<DrawingEditerActivity, Map> {

    public MapResultCallback(DrawingEditerActivity activity) {
        super(activity);
    }

    @Override
    public void onRefError(@io.reactivex.annotations.NonNull DrawingEditerActivity object, Throwable e) {
    }

    @Override
    public void onRefNext(@io.reactivex.annotations.NonNull DrawingEditerActivity object, Map o) {
    }
}
