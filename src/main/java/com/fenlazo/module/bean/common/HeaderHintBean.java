/*
 * Header hint that pairs an int icon with an int text.
 */
package com.fenlazo.module.bean.common;

import cn.quavatro.core.bean.BaseBean;

public class HeaderHintBean extends BaseBean {

    private int icon;
    private int text;

    public HeaderHintBean() {
    }

    public HeaderHintBean(int icon, int text) {
        this.icon = icon;
        this.text = text;
    }

    public int getIcon() {
        return icon;
    }

    public int getText() {
        return text;
    }

    /**
     * Valid whenever text is non-zero, whatever icon holds. The no-argument constructor leaves
     * text at 0 and so gives an invalid bean.
     */
    @Override
    public boolean isValid() {
        return text != 0;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setText(int text) {
        this.text = text;
    }
}
