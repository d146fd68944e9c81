/*
 * Hands a Project to a weakly held DrawingPanelCallback through applyOptions, keeping the source
 * project as a fallback.
 */
package app.drawing.dialog;



import app.net.observer.WeakRefObserver;
import app.drawing.panel.DrawingPanelCallback;
import app.drawing.project.Project;

public class ResultCallback extends WeakRefObserver<DrawingPanelCallback, Project> {

    public final Project source;

    public ResultCallback(DrawingPanelCallback callback, Project source) {
        super(callback);
        this.source = source;
    }

    public Project getSource() {
        return source;
    }

    @Override
    public void onRefError(@io.reactivex.annotations.NonNull DrawingPanelCallback object, Throwable e) {
        // On error the callback still gets a project: the source passed to the constructor, not a
        // new one.
        object.applyOptions(source);
    }

    @Override
    public void onRefNext(@io.reactivex.annotations.NonNull DrawingPanelCallback object, Project o) {
        object.applyOptions(o);
    }
}
