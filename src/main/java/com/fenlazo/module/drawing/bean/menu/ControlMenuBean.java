/*
 * Holds one entry of a control menu: its label text, a source string, a param string, a free tag
 * object and an on/off state, all reached through plain getters and setters.
 */
package com.fenlazo.module.drawing.bean.menu;

import app.file.DeviceUtils;

import java.io.Serializable;

public class ControlMenuBean implements Serializable {
    private static final long serialVersionUID = -9215249115774186891L;

    private String text;
    private String source;
    private String param;
    private Object tag;
    private boolean state;

    public String getParam() {
        return param;
    }
    public String getSource() {
        return source;
    }

    public Object getTag() {
        return tag;
    }

    public String getText() {
        return text;
    }

    public boolean isState() {
        return state;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    /**
     * Returns this so a tag can be attached in the same expression that builds the entry; when the
     * bean is serialized, the tag must itself be serializable.
     */
    public ControlMenuBean setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public void setText(String text) {
        this.text = text;
    }

    public ControlMenuBean(String text, String source, String param) {
        this.text = text;
        this.source = source;
        this.param = param;
    }


    /**
     * Takes a string resource id and looks the label up once, here, so the stored text is a plain
     * string from then on.
     */
    public ControlMenuBean(int text, String source, String param) {
        this.text = DeviceUtils.getAppResources().getString(text);
        this.source = source;
        this.param = param;
    }
}
