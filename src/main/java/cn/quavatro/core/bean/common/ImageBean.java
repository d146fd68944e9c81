/*
 * Image description holding an icon address, a link url and a width and height, where -1 means the
 * size is unknown. It can be built directly or parsed from JSON with get. getIcon normalizes
 * protocol-relative addresses to https and stores the result. getIconUri, isGif and isValid read
 * the raw field, so their outcome can depend on whether getIcon ran first.
 */
package cn.quavatro.core.bean.common;

import android.net.Uri;
import android.text.TextUtils;

import cn.quavatro.core.bean.BaseBean;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageBean extends BaseBean {
    private static final long serialVersionUID = -1809530018943988492L;
    private String icon;
    private String url;
    /**
     * -1 marks an unknown size. getAspectRatio treats any value of 1 or below as unusable.
     */
    private int h = -1;
    private int w = -1;

    public ImageBean() {
    }

    public ImageBean(String icon) {
        this.icon = icon;
    }

    public ImageBean(String icon, int w, int h) {
        this.icon = icon;
        this.h = h;
        this.w = w;
    }

    public ImageBean(String icon, String url, int w, int h) {
        this.icon = icon;
        this.url = url;
        this.h = h;
        this.w = w;
    }

    /**
     * Missing keys give "" for icon and url and -1 for the sizes. If the JSON text itself cannot
     * be parsed, the exception comes before any setter, so a blank bean is returned: icon and url
     * are null, and w and h are -1.
     */
    public static ImageBean get(String json){
        ImageBean bean = new ImageBean();
        try {
            JSONObject object = new JSONObject(json);
            bean.setIcon(object.optString("icon",""));
            bean.setUrl(object.optString("url",""));
            bean.setW(object.optInt("w",-1));
            bean.setH(object.optInt("h",-1));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bean;
    }

    public float getAspectRatio(){
        // For example, w=400 and h=200 give 2.0. If either side is 1 or less, the result is -1,
        // which also avoids dividing by zero.
        return h>1 && w>1 ?(float)w/(float)h:-1;
    }

    public int getH() {
        return h;
    }

    public String getIcon() {
        if(icon!=null && icon.startsWith("//")){
            icon = "https:"+icon;
        }
        return icon==null?"":icon;
    }

    /**
     * Uses the field without the https rewrite, so a protocol-relative icon yields a scheme-less
     * Uri unless getIcon has already rewritten it.
     */
    public Uri getIconUri() {
        if(this.icon==null || this.icon.isEmpty()){
            return null;
        }
        return Uri.parse(this.icon);
    }

    public String getUrl() {
        return url;
    }

    public int getW() {
        return w;
    }

    public boolean isGif() {
        return this.icon == null ? false : this.icon.toLowerCase().contains(".gif");
    }

    /**
     * Checks only the icon and ignores the inherited id. A null or empty icon is invalid.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(icon);
    }

    public void setH(int h) {
        this.h = h;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setW(int w) {
        this.w = w;
    }

}
