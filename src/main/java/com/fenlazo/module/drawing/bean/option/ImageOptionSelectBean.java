/*
 * Option bean with an extra icon string; it adds no behaviour beyond holding it.
 */
package com.fenlazo.module.drawing.bean.option;

public class ImageOptionSelectBean extends OptionSelectBean {
    private String icon;

    private static final long serialVersionUID = -6784453161932125549L;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }



    public ImageOptionSelectBean(String name, String param, int option, boolean select, String icon) {
        super(name, param, option, select);
        this.icon = icon;
    }

    /**
     * Leaves every inherited field at its default and the icon null, to be filled in later by
     * setters.
     */
    public ImageOptionSelectBean() {
        super();
    }
}
