/*
 * Provides a static updatePanel entry point taking a panel callback and two flags.
 */
package app.drawing.panel;

public final class PanelUtils {
    public static void updatePanel(DrawingPanelCallback panel,boolean fromShow,boolean changeTemplate) {
    }
}
