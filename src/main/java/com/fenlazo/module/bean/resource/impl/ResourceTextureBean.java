/*
 * Adds a thumbnail (JSON key t) and an integer mode (key m) to the base resource; neither field is
 * used by getResourceUri or isValid, which are not overridden here.
 */
package com.fenlazo.module.bean.resource.impl;

import com.fenlazo.module.bean.resource.ResourceBean;
import com.google.gson.annotations.SerializedName;

/**
 * 材质
 */
public class ResourceTextureBean extends ResourceBean {
    @SerializedName("t")
    private String thumb;
    @SerializedName("m")
    private int mode;

    public int getMode() {
        return mode;
    }

    public String getThumb() {
        return thumb;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }
}
