/*
 * Server update record mapped by Gson from the url, desc, verName, ver and flag keys. It is
 * Serializable so ConfigManager can cache it and UpdateDialogInfo can carry it.
 */
package app.update.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UpdateInfo implements Serializable {

    /**
     * A fixed ID keeps stored instances readable as long as the fields stay compatible.
     */
    private static final long serialVersionUID = -2789901173731310819L;
    @SerializedName("url")
    private String url;
    @SerializedName("desc")
    private String desc;
    @SerializedName("verName")
    private String vername;
    /**
     * Compared with the installed version code in getCachedUpdate and with the stored skip value
     * in processResult.
     */
    @SerializedName("ver")
    private long ver;
    /**
     * 0 shows no dialog unless forced, 1 can be ignored, below 3 can be closed, and 3 cannot be
     * closed.
     */
    @SerializedName("flag")
    private int flag;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getVer() {
        return ver;
    }

    public void setVer(long ver) {
        this.ver = ver;
    }

    public String getVername() {
        return vername;
    }

    public void setVername(String vername) {
        this.vername = vername;
    }
}
