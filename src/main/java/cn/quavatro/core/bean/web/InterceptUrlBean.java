/*
 * Describes a URL rule: a host fragment to match, plus a type and content whose meaning the
 * callers decide. WebConfig returns the first valid rule whose host occurs in a URL.
 */
package cn.quavatro.core.bean.web;

import android.text.TextUtils;

import cn.quavatro.core.bean.BaseBean;

import com.google.gson.annotations.SerializedName;

public class InterceptUrlBean extends BaseBean {
    @SerializedName("host")
    private String host; // 匹配的host
    @SerializedName("type")
    private String type; // 处理动作
    @SerializedName("content")
    private String content; // 处理的内容

    @Override
    public boolean isValid() {
        // Only the host is required. Type and content may be null on a valid rule, so callers must
        // handle both being null.
        return !TextUtils.isEmpty(host);
    }

    public InterceptUrlBean() {
    }

    public String getContent() {
        return content;
    }

    public String getHost() {
        return host;
    }

    public String getType() {
        return type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Prints under the label InterceptUrlModel rather than the class name.
        return "InterceptUrlModel{" +
                "host='" + host + '\'' +
                ", type='" + type + '\'' +
                ", content='" + content + '\'' +
                '}';
    }

    /**
     * Leaves type and content null.
     */
    public InterceptUrlBean(String host) {
        this.host = host;
    }

    /**
     * Leaves type null.
     */
    public InterceptUrlBean(String host, String content) {
        this.host = host;
        this.content = content;
    }

    public InterceptUrlBean(String host, String type, String content) {
        this.host = host;
        this.type = type;
        this.content = content;
    }
}
