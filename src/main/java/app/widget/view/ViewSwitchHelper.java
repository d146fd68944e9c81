/*
 * Switches a container to a key, passing no arguments.
 */
package app.widget.view;

/**
 * 页面内容切换辅助
 */
public final class ViewSwitchHelper {

    public static void showPage(ViewContainer container, String key) {
        container.switchPage(key, null);
    }

}
