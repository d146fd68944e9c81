/*
 * Serializable upload settings that Gson fills from the keys "client", "expiry" and "params".
 * isValid requires a non-empty client and an expiry greater than zero.
 */
package cn.quavatro.core.bean.core;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

public class UploadConfig implements Serializable {
    private static final long serialVersionUID = 3740370622159165796L;
    /**
     * The SerializedName values match the field names, so the JSON keys stay fixed even if the
     * fields are renamed.
     */
    @SerializedName("client")
    private String client;
    @SerializedName("expiry")
    private long expiry;
    /**
     * Extra string parameters, stored and returned as the same map object. They play no part in
     * validity.
     */
    @SerializedName("params")
    private Map<String, String> params;

    public UploadConfig() {
    }

    public String getClient() {
        return client;
    }

    public long getExpiry() {
        return expiry;
    }

    public Map<String, String> getParams() {
        return params;
    }

    /**
     * A fresh instance has expiry 0 and is therefore invalid. Any negative expiry is also
     * rejected.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(client) && getExpiry()>0;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public void setExpiry(long expiry) {
        this.expiry = expiry;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    @Override
    public String toString() {
        return "UploadConfig{" +
                "client='" + client + '\'' +
                ", params=" + params +
                '}';
    }
}
