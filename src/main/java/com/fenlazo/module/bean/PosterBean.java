/*
 * Poster entry that adds an update time, md5, type, raw data and a numeric param to ElementBean.
 * Equality combines the type with the inherited id, and treats "did" and "udid" as the same type.
 * getType fills in "tid" when the type is empty.
 */
package com.fenlazo.module.bean;

import com.google.gson.annotations.SerializedName;

public class PosterBean extends ElementBean {

    @SerializedName("u")
    private long update_at;

    /**
     * Data and param have no SerializedName, so Gson matches them by their field names.
     */
    private String data;

    @SerializedName("m")
    private String md5;

    @SerializedName("st")
    private String type;

    private long param;

    public PosterBean() {
    }

    public PosterBean(String type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // An id below 1 never equals another object, even when the types match; only the identity
        // check above can succeed.
        if(getId()<1) return false;
        PosterBean that = (PosterBean) o;
        // "did" 与 "udid" 视为同一类型
        return ("did".equals(getType())?"udid":getType()).equals("did".equals(that.getType())?"udid":that.getType()) && getId()==that.getId();
    }

    public String getData() {
        return this.data;
    }

    public String getMd5() {
        return this.md5;
    }

    public long getParam() {
        return this.param;
    }

    /**
     * Writes "tid" into the field on first read when it is null or empty, so this getter changes
     * state. This is also how equals resolves a null type.
     */
    public String getType() {
        if (type == null || type.isEmpty()) {
            this.type = "tid";
        }
        return this.type;
    }

    public long getUpdate_at() {
        return this.update_at;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setParam(long param) {
        this.param = param;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUpdate_at(long update_at) {
        this.update_at = update_at;
    }

    @Override
    public String toString() {
        return "PosterBean{" +
                ", update_at=" + update_at +
                '}';
    }
}
