/*
 * Serializable menu entry whose icon is a string rather than a resource int as in CommonMenuBean.
 * It also holds an index, a cmd and a param.
 */
package com.fenlazo.module.bean.menu;

import java.io.Serializable;

public class ImageMenuBean implements Serializable {

    /**
     * Plain int position; nothing here checks its range.
     */
    private int index;

    private String icon;

    private String cmd;

    private String param;

    /**
     * Leaves index at 0 and all strings null until the setters run.
     */
    public ImageMenuBean() {
    }

    public ImageMenuBean(int index,String icon,String cmd,String param) {
        this.index=index;
        this.icon=icon;
        this.cmd=cmd;
        this.param = param;
    }

    public String getCmd() {
        return cmd;
    }

    public String getIcon() {
        return icon;
    }

    public int getIndex() {
        return index;
    }

    public String getParam() {
        return param;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setParam(String param) {
        this.param = param;
    }
}
