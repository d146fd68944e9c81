/*
 * Wraps a HeartyBean feed together with a drawing Project and that data's id and type, each read
 * from a JSON key. Helper getters forward to the feed and fall back to 0 or null when it is
 * missing. getData_type makes "tid" the default type.
 */
package com.fenlazo.module.bean.common;

import com.fenlazo.module.bean.HeartyBean;
import com.google.gson.annotations.SerializedName;

import app.drawing.project.Project;

import java.io.Serializable;
import java.util.HashMap;

public class HeartyCardBean implements Serializable {

    private static final long serialVersionUID = 3470310478357189286L;

    @SerializedName("feed")
    private HeartyBean feed;

    @SerializedName("did")
    private long data_id;

    @SerializedName("dt")
    private String data_type;

    @SerializedName("data")
    private Project data;

    /**
     * Sets only the feed; data, data_id and data_type stay empty until setData or the setters run.
     */
    public HeartyCardBean(HeartyBean bean) {
        this.feed = bean;
    }

    public Project getData() {
        return data;
    }

    public long getData_id() {
        return data_id;
    }

    /**
     * Writes "tid" into the field when the type is null or empty, so reading it changes the bean.
     */
    public String getData_type() {
        if (data_type == null || data_type.isEmpty()) {
            data_type = "tid";
        }
        return data_type;
    }

    public HeartyBean getFeed() {
        return feed;
    }

    /**
     * Returns 0 when there is no feed instead of throwing.
     */
    public long getFeedSubjectId(){
        return feed!=null?feed.getSid():0;
    }

    /**
     * Returns the feed's nested params as a raw HashMap, or null when the feed is missing.
     */
    public HashMap getParams(){
        return feed!=null?feed.getParams():null;
    }

    /**
     * Needs a feed, its params and a Project. The data id and type are not checked. The class
     * declares its own isValid because it does not extend BaseBean.
     */
    public boolean isValid() {
        return feed!=null && feed.getParams()!=null && data != null;
    }

    public void setData(Project data) {
        this.data = data;
    }

    /**
     * Sets all three data fields in one call, so the type and id are stored with the project they
     * describe.
     */
    public void setData(Project data, String type, long id) {
        this.data = data;
        this.data_id = id;
        this.data_type = type;
    }

    public void setData_id(long data_id) {
        this.data_id = data_id;
    }

    public void setData_type(String data_type) {
        this.data_type = data_type;
    }

    public void setFeed(HeartyBean feed) {
        this.feed = feed;
    }
}
