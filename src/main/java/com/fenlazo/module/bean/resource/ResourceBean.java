package com.fenlazo.module.bean.resource;

import cn.quavatro.core.bean.BaseBean;

import com.google.gson.annotations.SerializedName;

/**
 * Base of the resource panel beans. A bare numeric id is the resource key; UrlResolver turns it
 * into a storage address.
 */
public class ResourceBean extends BaseBean {
    @SerializedName("v")
    private boolean vip;

    public String getResourceUri() {
        return String.valueOf(getId());
    }

    public boolean isVip() {
        return vip;
    }
}
