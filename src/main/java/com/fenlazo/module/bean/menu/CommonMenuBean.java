/*
 * Serializable menu entry holding text and icon ints, a cmd string and a param string. It also has
 * an untyped tag that is attached after construction.
 */
package com.fenlazo.module.bean.menu;

import java.io.Serializable;

public class CommonMenuBean implements Serializable {

    private int text;

    private int icon;

    private String cmd;

    private String param;

    /**
     * The constructor does not set it, so it stays null until setTag. Because it is typed Object,
     * writing the bean with Java serialization fails if it holds a non-serializable object.
     */
    private Object tag;

    public CommonMenuBean(int text, int icon, String cmd, String param) {
        this.text = text;
        this.icon = icon;
        this.cmd = cmd;
        this.param = param;
    }

    public String getCmd() {
        return cmd;
    }

    public int getIcon() {
        return icon;
    }

    public String getParam() {
        return param;
    }

    public Object getTag() {
        return tag;
    }

    public int getText() {
        return text;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setParam(String param) {
        this.param = param;
    }

    /**
     * Returns this so a tag can be attached inline after the constructor.
     */
    public CommonMenuBean setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public void setText(int text) {
        this.text = text;
    }
}
