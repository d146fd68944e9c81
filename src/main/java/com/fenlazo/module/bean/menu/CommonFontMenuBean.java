package com.fenlazo.module.bean.menu;

/**
 * Menu item whose icon is a glyph string of the icon font, drawn in color on a background color.
 */
public class CommonFontMenuBean extends CommonMenuBean {

    private int background;

    private int color;

    public CommonFontMenuBean(int text, int icon, String cmd, String param, int background, int color) {
        super(text, icon, cmd, param);
        this.background = background;
        this.color = color;
    }

    public int getBackground() {
        return background;
    }

    public int getColor() {
        return color;
    }
}
