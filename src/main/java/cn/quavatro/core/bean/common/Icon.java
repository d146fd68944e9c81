/*
 * Image reference holding a url, width, height, type and mime. The url may arrive either as a
 * plain address or as a JSON object text, which setUrl unpacks into url, w and h. getUrl unpacks
 * such JSON lazily when it was stored raw by the five-argument constructor. isGif and isValid read
 * through getUrl, so they also trigger that unpacking.
 */
package cn.quavatro.core.bean.common;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Icon implements Serializable {

    private String url;
    private int w;
    private int h;
    private int type;
    private String mime;

    public Icon() {
    }

    public Icon(String url, int w, int h, int type, String mime) {
        this.url = url;
        this.w = w;
        this.h = h;
        this.type = type;
        this.mime = mime;
    }

    public Icon(String url) {
        setUrl(url);
    }

    public int getH() {
        return h;
    }

    public String getMime() {
        return mime;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        // setUrl never stores a JSON text as url, so a leading brace here comes from the
        // five-argument constructor or from a nested value. Re-parsing it may also overwrite w and
        // h.
        if(this.url!=null && this.url.startsWith("{")){
            setUrl(this.url);
        }
        return url;
    }

    public int getW() {
        return w;
    }

    public boolean isGif(){
       return this.getUrl()==null?false:this.getUrl().toLowerCase().contains(".gif");
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(getUrl());
    }

    public void setH(int h) {
        this.h = h;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        // The url must not be null, because startsWith is called on it first. Text starting with
        // "http" and any other text without a leading brace are stored as given.
        if (url.startsWith("http")) {
            this.url = url;
        } else if(url.startsWith("{")){
            try {
                JSONObject object = new JSONObject(url);
                this.url = object.optString("url", "");
                w = object.optInt("w");
                h = object.optInt("h");
            } catch (JSONException e) {
                // Malformed JSON leaves url, w and h as they were.
                e.printStackTrace();
            }

        }else{
            this.url = url;
        }
    }

    public void setW(int w) {
        this.w = w;
    }

    @Override
    public String toString() {
        return "Icon{" +
                "url='" + url + '\'' +
                ", w=" + w +
                ", h=" + h +
                '}';
    }
}
