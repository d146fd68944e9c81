/*
 * Feed item holding a key, a two-level string map, three numeric ids and the display texts title,
 * subtitle and thumb. Only tid affects validity, so sid and uid may be zero on a valid item.
 * Callers fill it through plain setters and read it through getters.
 */
package com.fenlazo.module.bean;

import cn.quavatro.core.bean.BaseBean;

import java.util.HashMap;

public class HeartyBean extends BaseBean {

    /**
     * Pins the class identity for Java serialization so that streams stay compatible while the
     * fields match.
     */
    private static final long serialVersionUID = -8902983519505426088L;

    private String key;
    /**
     * The outer keys map to inner string-to-string maps. getParams returns this same instance, so
     * callers that change the map change the bean. HeartyCardBean counts a card as invalid while
     * this map is null.
     */
    private HashMap<String, HashMap<String,String>> params;

    private long sid;
    private long uid;
    private long tid;

    private String title;
    private String subtitle;
    private String thumb;

    public String getKey() {
        return key;
    }

    public HashMap<String, HashMap<String, String>> getParams() {
        return params;
    }

    public long getSid() {
        return sid;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getThumb() {
        return thumb;
    }

    public long getTid() {
        return tid;
    }

    public String getTitle() {
        return title;
    }

    public long getUid() {
        return uid;
    }

    /**
     * Only tid decides. For example, tid=5 with sid=0 and uid=0 is valid, while tid=0 or a
     * negative tid is invalid.
     */
    @Override
    public boolean isValid() {
        return tid>0;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setParams(HashMap<String, HashMap<String, String>> params) {
        this.params = params;
    }

    public void setSid(long sid) {
        this.sid = sid;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setTid(long tid) {
        this.tid = tid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

}
