/*
 * Identifies a poster by a type plus the inherited id, with an md5 value alongside. Equality and
 * hashing both rest on the key type_id only, so two beans that differ only in md5 compare equal.
 * equals also accepts a plain String holding that key.
 */
package com.fenlazo.module.bean.poster;

import cn.quavatro.core.bean.BaseBean;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

/**
 * 海报信息的扩展数据
 */
public class PosterInfoBean extends BaseBean {
    @SerializedName("type")
    private String type;
    @SerializedName("md5")
    private String md5;

    public PosterInfoBean() {

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (o instanceof String) {
            // Lets a bean match its key string directly, e.g. type tid and id 42 equal the string
            // tid_42.
            return o.equals(getInfoKey());
        }
        if (o instanceof PosterInfoBean) {
            return ((PosterInfoBean) o).getInfoKey().equals(getInfoKey());
        }
        return false;
    }


    public String getInfoKey() {
        return getType() + "_" + getId();
    }

    public String getMd5() {
        return md5;
    }

    public String getType() {
        // A null or empty type is replaced with tid and written back to the field, so getInfoKey
        // never builds a key from a null type.
        if (null == type || type.isEmpty()) {
            type = "tid";
        }
        return type;
    }

    @Override
    public int hashCode() {
        // Hashes only the key, in step with equals, so set and map lookups agree with equality.
        return Arrays.hashCode(new Object[]{
                getInfoKey()
        });
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setType(String type) {
        this.type = type;
    }


    public PosterInfoBean(long id, String type, String md5) {
        setId(id);
        this.type = type;
        this.md5 = md5;
    }
}
