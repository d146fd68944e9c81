/*
 * Menu item that adds a background resource int to CommonMenuBean.
 */
package com.fenlazo.module.bean.menu;

public class CommonImageMenuBean extends CommonMenuBean {

    private int background;

    /**
     * Delegates with background 0, and getBackground returns that value when no background was
     * given.
     */
    public CommonImageMenuBean(int text, int icon, String cmd, String param) {
        this(text, icon, cmd, param,0);
    }

    public CommonImageMenuBean(int text, int icon, String cmd, String param,int background) {
        super(text, icon, cmd, param);
        this.background=background;
    }

    public int getBackground(){
        return background;
    }

    public void setBackground(int resId){
        background=resId;
    }
}
