/*
 * Pairs a host fragment with a script to inject. WebConfig.checkUrlInject returns the first valid
 * entry whose host occurs in a URL.
 */
package cn.quavatro.core.bean.web;

import android.text.TextUtils;

import cn.quavatro.core.bean.BaseBean;

import com.google.gson.annotations.SerializedName;

public class InjectJsBean extends BaseBean {
    @SerializedName("host")
    private String host; // 匹配的host
    @SerializedName("js")
    private String js; // 注入的js

    @Override
    public boolean isValid() {
        // Both parts must be non-empty. An empty host would be contained in every URL, so without
        // this check such an entry would match all pages.
        return !TextUtils.isEmpty(js)&&!TextUtils.isEmpty(host);
    }

    public InjectJsBean() {
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getJs() {
        return js;
    }

    public void setJs(String js) {
        this.js = js;
    }

    @Override
    public String toString() {
        // Prints under the label InjectJsModel rather than the class name, which matters when
        // searching logs.
        return "InjectJsModel{" +
                "host='" + host + '\'' +
                ", js='" + js + '\'' +
                '}';
    }

    public InjectJsBean(String host, String js) {
        this.host = host;
        this.js = js;
    }
}
