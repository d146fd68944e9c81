/*
 * Describes where poster content comes from: a type string plus the inherited id, an optional
 * param and md5. key() joins the type and id into one string. The two factories build size-based
 * or uri-based sources with id -1 and put their detail in param.
 */
package com.fenlazo.module.bean;

import cn.quavatro.core.bean.BaseBean;

import com.google.gson.annotations.SerializedName;

public class PosterSource extends BaseBean {

    private static final long serialVersionUID = 2161178320153930807L;

    @SerializedName("t")
    private String type;

    @SerializedName("p")
    private String param;

    @SerializedName("m")
    private String md5;

    public PosterSource() {
    }

    public PosterSource(String type, long id) {
        this.type = type;
        setId(id);
    }

    public PosterSource(String type, long id, String md5) {
        this.type = type;
        setId(id);
        this.md5 = md5;
    }

    public String getMd5() {
        return md5;
    }

    public String getParam() {
        return param;
    }

    /**
     * Stores "tid" in the field when the type is null or empty, so key() never sees an empty type.
     */
    public String getType() {
        if (type == null || type.isEmpty()) {
            this.type = "tid";
        }
        return this.type;
    }

    /**
     * For example, type "tid" with id 12 gives "tid_12", and an empty type also becomes "tid"
     * through getType.
     */
    public String key() {
        return getType() + "_" + getId();
    }

    /**
     * Packs width and height into param as "width,height"; for example, 1080 and 1920 give
     * "1080,1920".
     */
    public static PosterSource source_by_size(int width, int height) {
        return new PosterSource("size", -1).setParam(width + "," + height);
    }

    public static PosterSource source_by_uri(String uri) {
        return new PosterSource("uri", -1).setParam(uri);
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    /**
     * Unlike the other setters, this one returns this, which lets the factories chain it right
     * after the constructor.
     */
    public PosterSource setParam(String param) {
        this.param = param;
        return this;
    }

    public void setType(String type) {
        this.type = type;
    }

}
