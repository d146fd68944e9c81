/*
 * Extends the control menu entry with an icon string, which callers pass either directly or as a
 * string resource id that is resolved when the entry is built.
 */
package com.fenlazo.module.drawing.bean.menu;

import app.file.DeviceUtils;

public class FontIconControlMenuBean extends ControlMenuBean {
    private static final long serialVersionUID = -6264502423157424282L;

    private String icon;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public FontIconControlMenuBean(String text, String icon, String source, String param) {
        super(text, source, param);
        this.icon = icon;
    }

    /**
     * Turns the icon id into its string at once, while the text is stored as given.
     */
    public FontIconControlMenuBean(String text, int icon, String source, String param) {
        super(text, source, param);
        this.icon = DeviceUtils.getAppResources().getString(icon);
    }

    /**
     * Resolves both ids: the text through the parent's int constructor and the icon here.
     */
    public FontIconControlMenuBean(int text, int icon, String source, String param) {
        super(text, source, param);
        this.icon = DeviceUtils.getAppResources().getString(icon);
    }
}
