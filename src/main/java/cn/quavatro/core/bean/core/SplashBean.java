/*
 * Serializable splash description made of header and footer addresses, a mark and a target url. It
 * is usable when at least one of the two addresses starts with "http".
 */
package cn.quavatro.core.bean.core;

import java.io.Serializable;

public class SplashBean implements Serializable {
    private static final long serialVersionUID = 3534076190042086376L;
    private String header;
    private String footer;
    private String mark;
    private String url;

    public SplashBean() {
    }

    public SplashBean(String header, String footer, String mark, String url) {
        this.header = header;
        this.footer = footer;
        this.mark = mark;
        this.url = url;
    }

    /**
     * Static accessor that simply returns the serialization version constant.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public String getFooter() {
        return footer;
    }

    public String getHeader() {
        return header;
    }

    public String getMark() {
        return mark;
    }

    public String getUrl() {
        return url;
    }

    public boolean isValid() {
        if (this.header==null || !this.header.startsWith("http")) {
            if(this.footer==null || !this.footer.startsWith("http")){
                return false;
            }
        }
        return true;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "SplashInfoBean{" +
                "header='" + header + '\'' +
                ", footer='" + footer + '\'' +
                ", mark='" + mark + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
