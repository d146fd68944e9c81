/*
 * Element record with a cover string, an integer ratio and two flags, each read from a one-letter
 * JSON key. It adds only getters and setters to BaseBean.
 */
package com.fenlazo.module.bean;

import cn.quavatro.core.bean.BaseBean;

import com.google.gson.annotations.SerializedName;

public class ElementBean extends BaseBean {
    @SerializedName("c")
    private String cover;
    @SerializedName("r")
    private int ratio; // 尺寸比例
    @SerializedName("v")
    private boolean vip; // 是否是会员
    @SerializedName("f")
    private boolean free; // 是否免费

    public String getCover() {
        return cover;
    }

    public int getRatio() {
        return ratio;
    }

    public boolean isFree() {
        return free;
    }

    public boolean isVip() {
        return vip;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }
}
