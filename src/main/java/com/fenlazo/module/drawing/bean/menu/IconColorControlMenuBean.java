/*
 * Control menu entry that also carries an icon string and a color int; in each constructor the
 * icon comes from a string resource id looked up at build time.
 */
package com.fenlazo.module.drawing.bean.menu;

import app.file.DeviceUtils;

public class IconColorControlMenuBean extends ControlMenuBean {
    private String icon;
    private int color;

    public int getColor() {
        return color;
    }

    public String getIcon() {
        return icon;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public IconColorControlMenuBean(String text, int icon, int color, String source, String param) {
        super(text, source, param);
        // Stores the color as given, with no lookup, unlike the icon id below.
        this.color = color;
        this.icon = DeviceUtils.getAppResources().getString(icon);
    }

    public IconColorControlMenuBean(int text, int icon, int color, String source, String param) {
        super(text, source, param);
        this.color = color;
        this.icon = DeviceUtils.getAppResources().getString(icon);
    }
}
