/*
 * Describes an image resource read from the short JSON keys t, r and u for thumbnail, ratio and
 * direct URI. A non-empty direct URI wins over the address that ResourceBean supplies, and also
 * makes the bean valid on its own.
 */
package com.fenlazo.module.bean.resource.impl;

import com.fenlazo.module.bean.resource.ResourceBean;
import com.google.gson.annotations.SerializedName;

public class ResourceImageBean extends ResourceBean {
    @SerializedName("t")
    private String thumb;
    @SerializedName("r")
    private int ratio;
    @SerializedName("u")
    private String uri;

    public int getRatio() {
        return ratio;
    }

    @Override
    public String getResourceUri() {
        // A null or empty uri falls back to the inherited address.
        if (null != uri && !uri.isEmpty()) {
            return uri;
        }
        return super.getResourceUri();
    }

    public String getThumb() {
        return thumb;
    }

    public String getUri() {
        return uri;
    }

    @Override
    public boolean isValid() {
        // True when the inherited check passes or, failing that, when a direct uri is present, so
        // a bean carrying only a uri still counts as valid.
        return super.isValid() || (null != uri && !uri.isEmpty());
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
