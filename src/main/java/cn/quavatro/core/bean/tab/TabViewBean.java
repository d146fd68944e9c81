/*
 * Describes one tab entry that Gson fills from single-letter JSON keys. It also derives a tag that
 * combines the tab's view and param.
 */
package cn.quavatro.core.bean.tab;

import android.text.TextUtils;

import cn.quavatro.core.bean.BaseBean;

import com.google.gson.annotations.SerializedName;

public class TabViewBean extends BaseBean {
    private static final long serialVersionUID = 422585810569198122L;
    /**
     * Gson matches JSON to these fields by the SerializedName values, not by the Java names, so
     * renaming a field keeps parsing intact but changing an annotation value stops existing
     * payloads from filling it.
     */
    @SerializedName("v")
    private String view; // 类
    @SerializedName("i")
    private String icon; // 图标
    @SerializedName("n")
    private String name; // 标题
    @SerializedName("t")
    private String type; // 类型
    @SerializedName("p")
    private String param;

    @SerializedName("s")
    private String subscibe;

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getParam() {
        return param;
    }

    public String getSubscibe() {
        return subscibe;
    }

    /**
     * Returns view alone when param is null or empty, otherwise view and param joined by an
     * underscore: view "list" with param "7" gives "list_7". A null view yields null in the first
     * case and a tag starting with "null_" in the second.
     */
    public String getTag(){
        return TextUtils.isEmpty(param)?view:view+"_"+param;
    }

    public String getType() {
        return type;
    }

    public String getView() {
        return view;
    }


    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public void setSubscibe(String subscibe) {
        this.subscibe = subscibe;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setView(String view) {
        this.view = view;
    }

    /**
     * Leaves out subscibe, so two tabs that differ only there print the same.
     */
    @Override
    public String toString() {
        return "TabViewBean{" +
                "view='" + view + '\'' +
                ", param='" + param + '\'' +
                ", type='" + type + '\'' +
                ", icon='" + icon + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
