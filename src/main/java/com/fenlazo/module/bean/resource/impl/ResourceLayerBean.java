/*
 * Describes a layer resource with thumbnail, direct URI and ratio under short JSON keys. It keeps
 * the inherited validity rule and builds its own fallback address from the id.
 */
package com.fenlazo.module.bean.resource.impl;

import com.fenlazo.module.bean.resource.ResourceBean;
import com.google.gson.annotations.SerializedName;

public class ResourceLayerBean extends ResourceBean {
    @SerializedName("t")
    private String thumb;
    @SerializedName("u")
    private String uri;
    @SerializedName("r")
    private int ratio;


    public int getRatio() {
        return ratio;
    }

    @Override
    public String getResourceUri() {
        if (null != uri && !uri.isEmpty()) {
            return uri;
        }
        // Without a direct uri, the address is a fixed poster endpoint ending in the id and a
        // type=gid query, e.g. id 7 gives a path ending in /poster/7?type=gid.
        return "https://poster.example/api/rest/app/poster/" + getId() + "?type=gid";
    }

    public String getThumb() {
        return thumb;
    }

    public String getUri() {
        return uri;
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
