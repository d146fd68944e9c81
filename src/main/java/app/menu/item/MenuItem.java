/*
 * Base menu entry holding a title string resource id, an icon resource id and a text string.
 * Subclasses fill the text from their action argument. MenuAdapter treats a zero id as no title or
 * no icon.
 */
package app.menu.item;

public abstract class MenuItem {
    private int titleRes;
    private int iconRes;
    private String text;

    public MenuItem(int titleRes, int iconRes, String text) {
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setTitleRes(int titleRes) {
        this.titleRes = titleRes;
    }
}
