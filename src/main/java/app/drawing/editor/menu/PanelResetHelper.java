/*
 * Declares a public reset method with no arguments and an empty body.
 */
package app.drawing.editor.menu;

public class PanelResetHelper {

    public void reset(){

    }

}
