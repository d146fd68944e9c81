/*
 * Titled group of posters, read from the JSON keys "t" and "d".
 */
package com.fenlazo.module.bean;

import cn.quavatro.core.bean.BaseBean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PosterBucketBean extends BaseBean {

    @SerializedName("t")
    private String title;

    @SerializedName("d")
    private ArrayList<PosterBean> datas;

    public ArrayList<PosterBean> getDatas() {
        return datas;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The base check must pass and the list must hold at least one poster; a null or empty list
     * makes the bucket invalid.
     */
    @Override
    public boolean isValid() {
        return super.isValid() && datas != null && datas.size()>0;
    }

    public void setDatas(ArrayList<PosterBean> datas) {
        this.datas = datas;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
