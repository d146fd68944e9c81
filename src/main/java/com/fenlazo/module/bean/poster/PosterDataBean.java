/*
 * Extends poster identity with the saved archive payload, kept as a string under the JSON key
 * data, and an update time in update_at. Validity requires both the inherited identity check and a
 * payload.
 */
package com.fenlazo.module.bean.poster;

import com.google.gson.annotations.SerializedName;

/**
 * 海报存档的数据
 */
public class PosterDataBean extends PosterInfoBean {
    @SerializedName("data")
    private String data;
    private long update_at;

    public PosterDataBean() {

    }


    public String getData() {
        return data;
    }

    public long getUpdate_at() {
        return update_at;
    }

    @Override
    public boolean isValid() {
        // A null or zero-length data string fails, even when the identity part passes.
        return super.isValid() && data != null && data.length() > 0;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setUpdate_at(long update_at) {
        this.update_at = update_at;
    }

    /**
     * Copies id, type and md5 only from a non-null, valid source; data stays null, so the new bean
     * is invalid until setData gives it a non-empty payload.
     */
    public PosterDataBean(PosterInfoBean bean) {
        if(null != bean && bean.isValid()){
            setId(bean.getId());
            setType(bean.getType());
            setMd5(bean.getMd5());
        }
    }

    public PosterDataBean(long id, String type, String md5) {
        super(id, type, md5);
    }

    public PosterDataBean(long id, String type, String md5, String data, long update_at) {
        super(id, type, md5);
        this.data = data;
        this.update_at = update_at;
    }
}
