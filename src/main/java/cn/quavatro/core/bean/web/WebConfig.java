/*
 * Holds web settings that Gson reads: scripts to inject, page and resource interception rules, and
 * the schemes allowed to open other apps. Each check method scans its list in order and returns
 * the first valid entry whose host occurs anywhere in the URL, or null. List order therefore sets
 * priority when several hosts match.
 */
package cn.quavatro.core.bean.web;

import android.text.TextUtils;

import cn.quavatro.core.bean.BaseBean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WebConfig extends BaseBean {
    // 注入js
    @SerializedName("inject")
    private List<InjectJsBean> inject;
    // 拦截的url
    @SerializedName("intercept")
    private List<InterceptUrlBean> intercept;
    // 拦截资源的url
    @SerializedName("intercept_res")
    private List<InterceptUrlBean> intercept_res;
    // 允许启动第三方app的scheme
    @SerializedName("scheme")
    private String[] scheme;

    // 检查url是否以允许的scheme开头（未配置时全部允许）
    public boolean checkSupportScheme(String uri){
        if(uri==null) return false;
        if(scheme==null || scheme.length<1) return true;
        // The loop variable shadows the field. Empty entries are skipped, because every string
        // starts with an empty one.
        for (String scheme:scheme){
            if(!TextUtils.isEmpty(scheme)&&uri.startsWith(scheme)) return true;
        }
        return false;
    }
    // 匹配需要注入js的url
    public InjectJsBean checkUrlInject(String uri){
        // Matching uses contains, not host parsing, so host "abc" also matches a URL that has abc
        // only in its path or query.
        if(uri==null||inject==null) return null;
        for (InjectJsBean model:inject){
            if(model.isValid()&&uri.contains(model.getHost())) return model;
        }
        return null;
    }
    // 匹配需要特殊处理的url
    public InterceptUrlBean checkUrlIntercept(String uri){
        // Uses the intercept list, which is separate from intercept_res. A URL is tested only
        // against the list of the method called.
        if(uri==null||intercept==null) return null;
        for (InterceptUrlBean model:intercept){
            if(model.isValid()&&uri.contains(model.getHost())) return model;
        }
        return null;
    }
    // 匹配需要特殊处理的资源url
    public InterceptUrlBean checkUrlResIntercept(String uri){
        // Same first-match rule as checkUrlIntercept, but over intercept_res.
        if(uri==null||intercept_res==null) return null;
        for (InterceptUrlBean model:intercept_res){
            if(model.isValid()&&uri.contains(model.getHost())) return model;
        }
        return null;
    }


    public List<InjectJsBean> getInject() {
        return inject;
    }

    public List<InterceptUrlBean> getIntercept() {
        return intercept;
    }

    public List<InterceptUrlBean> getIntercept_res() {
        return intercept_res;
    }

    public String[] getScheme() {
        return scheme;
    }

    public void setInject(List<InjectJsBean> inject) {
        this.inject = inject;
    }

    public void setIntercept(List<InterceptUrlBean> intercept) {
        this.intercept = intercept;
    }

    public void setIntercept_res(List<InterceptUrlBean> intercept_res) {
        this.intercept_res = intercept_res;
    }

    public void setScheme(String[] scheme) {
        this.scheme = scheme;
    }
}
