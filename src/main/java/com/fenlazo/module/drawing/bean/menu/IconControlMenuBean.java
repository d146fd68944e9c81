package com.fenlazo.module.drawing.bean.menu;

/**
 * Menu entry whose icon is a drawable resource id.
 */
public class IconControlMenuBean extends ControlMenuBean {
    private int icon;

    public int getIcon() {
        return icon;
    }

    public IconControlMenuBean(int text, int icon, String source, String param) {
        super(text, source, param);
        this.icon = icon;
    }
}
