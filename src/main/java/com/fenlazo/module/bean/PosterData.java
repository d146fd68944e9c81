/*
 * Holds a PosterSource, an md5 string and a drawing Project together. Each no-argument accessor
 * reads a field. Each one-argument form sets that field and returns this, so calls can be chained.
 */
package com.fenlazo.module.bean;

import com.google.gson.annotations.SerializedName;

import app.drawing.project.Project;

import java.io.Serializable;

public class PosterData implements Serializable {

    private static final long serialVersionUID = 1629888575272819259L;

    @SerializedName("s")
    private PosterSource source;

    @SerializedName("m")
    private String md5;

    @SerializedName("d")
    private Project data;

    /**
     * Returns the stored Project as is, which is null until the constructor or data(Project) sets
     * it.
     */
    public Project data() {
        return data;
    }

    public PosterData() {
    }

    public PosterData(PosterSource source, String md5, Project data) {
        this.source = source;
        this.md5 = md5;
        this.data = data;
    }

    public String md5() {
        return md5;
    }

    public PosterSource source() {
        return source;
    }

    /**
     * Returns this for chaining, for example new PosterData().source(s).md5(m).data(p).
     */
    public PosterData data(Project data) {
        this.data = data;
        return this;
    }

    public PosterData md5(String md5) {
        this.md5 = md5;
        return this;
    }

    public PosterData source(PosterSource source) {
        this.source = source;
        return this;
    }
}
