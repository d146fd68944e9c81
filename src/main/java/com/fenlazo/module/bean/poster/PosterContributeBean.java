/*
 * Carries one poster submission: the serialized data string, a thumbnail, an integer ratio and two
 * category ids, cid and subcid, each behind a plain getter and setter with no checks.
 */
package com.fenlazo.module.bean.poster;

import cn.quavatro.core.bean.BaseBean;

/**
 * 海报投稿的内容数据，每张海报投稿的总对象
 */
public class PosterContributeBean extends BaseBean {
    /**
     * With no constructor of its own, strings start as null and the numeric fields as 0 until a
     * setter runs.
     */
    private String data;  
    private String thumb;  
    private int ratio;
    private long subcid;
    private long cid;

    public long getCid() {
        return cid;
    }

    public String getData() {
        return data;
    }

    public int getRatio() {
        return ratio;
    }

    public long getSubcid() {
        return subcid;
    }

    public String getThumb() {
        return thumb;
    }

    public void setCid(long cid) {
        this.cid = cid;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    public void setSubcid(long subcid) {
        this.subcid = subcid;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }
}
