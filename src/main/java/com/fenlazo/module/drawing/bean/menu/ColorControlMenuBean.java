package com.fenlazo.module.drawing.bean.menu;

/**
 * Menu entry with a colour int, shown as a swatch.
 */
public class ColorControlMenuBean extends ControlMenuBean {
    private int color;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * The text is a string resource id, resolved once here. The colour is kept unchanged.
     */
    public ColorControlMenuBean(int text, int color, String source, String param) {
        super(text, source, param);
        this.color = color;
    }
}
