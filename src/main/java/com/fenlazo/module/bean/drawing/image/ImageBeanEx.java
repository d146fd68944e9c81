/*
 * Gson bean of an image whose short JSON keys t and u fill thumb and url.
 */
package com.fenlazo.module.bean.drawing.image;

import cn.quavatro.core.bean.BaseBean;

import com.google.gson.annotations.SerializedName;

public class ImageBeanEx extends BaseBean {
    @SerializedName("t")
    private String thumb;
    @SerializedName("u")
    private String url;

    public String getThumb() {
        return thumb;
    }

    public String getUrl() {
        return url;
    }
}
