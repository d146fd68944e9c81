/*
 * One banner entry with a title, an icon address, a mark and a target url. Its validity and GIF
 * detection are both judged from the icon string.
 */
package cn.quavatro.core.bean.banner;

import android.net.Uri;

import cn.quavatro.core.bean.BaseBean;

public class BannerItemBean extends BaseBean {
    private static final long serialVersionUID = 1604185952967303027L;

    private String title;
    private String icon;
    /**
     * Starts as an empty string, so getMark returns "" rather than null unless setMark is given
     * null.
     */
    private String mark = "";
    private String url;
    public BannerItemBean() {
    }

    public BannerItemBean(String title) {
        this.title = title;
    }

    public BannerItemBean(String title, String icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getIcon() {
        return icon;
    }

    /**
     * Returns null for a null or empty icon, so callers must check the result before loading. Any
     * other text goes to Uri.parse unchanged.
     */
    public Uri getIconUri() {
        if(this.icon==null || this.icon.isEmpty()){
            return null;
        }
        return Uri.parse(this.icon);
    }

    public String getMark() {
        return mark;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Case-insensitive substring test. For example, "a.GIF?x=1" counts as a GIF, and a null icon
     * gives false.
     */
    public boolean isGif(){
        return this.icon==null?false:this.icon.toLowerCase().contains(".gif");
    }

    /**
     * Valid means the icon is non-null and has at least one character. The inherited id is
     * ignored.
     */
    @Override
    public boolean isValid(){
        return this.icon!=null && this.icon.length()>0;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "BannerItemBean{" +
                "title='" + title + '\'' +
                ", icon='" + icon + '\'' +
                ", mark='" + mark + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
