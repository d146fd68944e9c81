/*
 * Resource bean that adds an integer ratio, read by Gson from JSON key r.
 */
package com.fenlazo.module.bean.resource.impl;

import com.fenlazo.module.bean.resource.ResourceBean;
import com.google.gson.annotations.SerializedName;

public class ResourceSVGBean extends ResourceBean {
    @SerializedName("r")
    private int ratio;

    public int getRatio() {
        return ratio;
    }
}
