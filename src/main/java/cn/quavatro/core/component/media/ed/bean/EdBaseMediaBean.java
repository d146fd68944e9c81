package cn.quavatro.core.component.media.ed.bean;

import cn.quavatro.core.bean.common.Icon;

import java.io.Serializable;

/**
 * INFO: 自有广告的公共数据. type 1 or less shows one image, above 1 three; an app ad (isApp) opens
 * or downloads the app, any other opens its url.
 */
public class EdBaseMediaBean implements Serializable {
    private long id;
    private String title;
    private String desc;
    private String url;
    private String params;
    private boolean app;
    private int type;
    private Icon image;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getUrl() {
        return url;
    }

    public String getParams() {
        return params;
    }

    public boolean isApp() {
        return app;
    }

    public int getType() {
        return type;
    }

    public Icon getImage() {
        return image;
    }

    public boolean isValid() {
        return image != null && image.isValid();
    }
}
