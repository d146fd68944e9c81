/*
 * Configures one data list view: its key, name, path, category ids, and flags for refresh, load,
 * back-to-top, column count and staggered layout. It also holds the empty and no-data texts and a
 * cache mode. Gson fills it through the SerializedName keys, and two constructors build it by hand
 * or copy another bean. isValid requires a path, and ViewsConfig drops beans that fail it when
 * assembling lists.
 */
package cn.quavatro.core.bean.view;

import android.text.TextUtils;

import cn.quavatro.core.bean.BaseBean;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class DataViewBean extends BaseBean {
    private static final long serialVersionUID = 7703323184358579001L;
    @SerializedName("key")
    private String key; // 关键字
    @SerializedName("name")
    private String name; // 名称
    @SerializedName("path")
    private String path; // api 名
    @SerializedName("cids")
    private int[] cids; // 分类id

    @SerializedName("ref")
    private boolean refreshEnable; // 是否支持刷新
    @SerializedName("reload")
    private boolean loadmodeEnable; // 是否支持加载
    @SerializedName("top")
    private boolean toTopEnable; // 是否支持回到顶部


    /**
     * A no-argument constructor exists, so Gson calls it and these initial values survive when the
     * JSON omits span or cache.
     */
    @SerializedName("span")
    private int spanNum = 1; // 分栏属性
    @SerializedName("staggered")
    private boolean staggered; // 错落属性

    @SerializedName("empty")
    private String emptyText; //空时显示文字
    @SerializedName("nodata")
    private String nodataText; //无数据时显示文字

    @SerializedName("cache")
    private int cacheMode=1; //缓存模式

    public int getCacheMode() {
        return cacheMode;
    }

    public void setCacheMode(int cacheMode) {
        this.cacheMode = cacheMode;
    }

    /**
     * Copies the id through setId and every field. A null argument leaves the defaults, spanNum 1
     * and cacheMode 1, in place.
     */
    public DataViewBean(DataViewBean copy) {
        if(copy!=null){
            setId(copy.getId());
            this.key=copy.key;
            this.name=copy.name;
            this.path=copy.path;
            // Only the array reference is copied, so the copy and the source share one cids array,
            // and changing an element through either shows in both.
            this.cids=copy.cids;
            this.refreshEnable=copy.refreshEnable;
            this.loadmodeEnable=copy.loadmodeEnable;
            this.toTopEnable=copy.toTopEnable;
            this.spanNum=copy.spanNum;
            this.staggered=copy.staggered;
            this.emptyText=copy.emptyText;
            this.nodataText=copy.nodataText;
            this.cacheMode=copy.cacheMode;
        }
    }

    public DataViewBean() {
    }

    public int[] getCids() {
        return cids;
    }

    public String getEmptyText() {
        return emptyText;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getNodataText() {
        return nodataText;
    }

    public String getPath() {
        return path;
    }

    public int getSpanNum() {
        return spanNum;
    }

    public boolean isLoadmodeEnable() {
        return loadmodeEnable;
    }

    public boolean isRefreshEnable() {
        return refreshEnable;
    }

    public boolean isStaggered() {
        return staggered;
    }

    public boolean isToTopEnable() {
        return toTopEnable;
    }

    public void setCids(int[] cids) {
        this.cids = cids;
    }

    public void setEmptyText(String emptyText) {
        this.emptyText = emptyText;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLoadmodeEnable(boolean loadmodeEnable) {
        this.loadmodeEnable = loadmodeEnable;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNodataText(String nodataText) {
        this.nodataText = nodataText;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setRefreshEnable(boolean refreshEnable) {
        this.refreshEnable = refreshEnable;
    }

    public void setSpanNum(int spanNum) {
        this.spanNum = spanNum;
    }

    public void setStaggered(boolean staggered) {
        this.staggered = staggered;
    }

    public void setToTopEnable(boolean toTopEnable) {
        this.toTopEnable = toTopEnable;
    }

    @Override
    public boolean isValid() {
        // True only when path is non-null and non-empty. The other fields play no part, so a bean
        // without key or name still counts as valid.
        return !TextUtils.isEmpty(path);
    }

    /**
     * Unlike the copy constructor, this does not set the id. The spanNum and cacheMode arguments
     * replace the defaults, so passing 0 gives 0.
     */
    public DataViewBean(String key, String name, String path, int[] cids, boolean refreshEnable, boolean loadmodeEnable, boolean toTopEnable, int spanNum, boolean staggered, String emptyText, String nodataText, int cacheMode) {
        this.key = key;
        this.name = name;
        this.path = path;
        this.cids = cids;
        this.refreshEnable = refreshEnable;
        this.loadmodeEnable = loadmodeEnable;
        this.toTopEnable = toTopEnable;
        this.spanNum = spanNum;
        this.staggered = staggered;
        this.emptyText = emptyText;
        this.nodataText = nodataText;
        this.cacheMode = cacheMode;
    }

    @Override
    public String toString() {
        return "DataViewBean{" +
                "key='" + key + '\'' +
                ", name='" + name + '\'' +
                ", path='" + path + '\'' +
                ", cids=" + Arrays.toString(cids) +
                ", refreshEnable=" + refreshEnable +
                ", loadmodeEnable=" + loadmodeEnable +
                ", toTopEnable=" + toTopEnable +
                ", spanNum=" + spanNum +
                ", staggered=" + staggered +
                ", emptyText='" + emptyText + '\'' +
                ", nodataText='" + nodataText + '\'' +
                ", cacheMode=" + cacheMode +
                '}';
    }
}
