/*
 * Declares the calls a panel host must supply: its drawing view and container, title and
 * visibility control, name-value params, and applying project options or layer templates.
 */
package app.drawing.panel;

import cn.quavatro.drawing.DrawingView;
import cn.quavatro.drawing.DrawingViewContainer;

import app.drawing.project.Project;
import app.layer2.Layer;

public interface DrawingPanelCallback {

    DrawingViewContainer getDrawingContainer();

    void setTitle(String title);

    void setPanelVisible( boolean show, boolean animate);

    DrawingView getDrawingView();

    void addParam(String name,String value);

    void applyOptions(Project project);

    void applyTemplate(Layer style);
}
