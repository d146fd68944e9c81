/*
 * Size choice entry holding an int text, a float rate, an int color and a string param. Values are
 * set through the four-argument constructor or the setters. It adds no behavior beyond BaseBean.
 */
package com.fenlazo.module.bean.common;

import cn.quavatro.core.bean.BaseBean;

public class ChooseSizeBean extends BaseBean {

    private int text;
    /**
     * Stored as a float, unlike ElementBean's int ratio, and nothing here checks its range.
     */
    private float rate;
    private int color;
    private String param;

    /**
     * Leaves the numbers at 0 and param null until the setters run.
     */
    public ChooseSizeBean() {
    }

    public ChooseSizeBean(int text, float rate, int color, String param) {
        this.text = text;
        this.rate = rate;
        this.color = color;
        this.param = param;
    }

    public int getColor() {
        return color;
    }

    public String getParam() {
        return param;
    }

    public float getRate() {
        return rate;
    }

    public int getText() {
        return text;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public void setText(int text) {
        this.text = text;
    }
}
