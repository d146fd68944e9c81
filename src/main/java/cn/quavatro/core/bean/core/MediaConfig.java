/*
 * Serializable platform configuration: a status flag, a platform number, a map of networking
 * tactics, and seven ordered maps. One holds program settings, and the others each hold the
 * entries for one ad slot type. Each entry in an ordered map ties a key to its own
 * string-to-string parameter map. LinkedHashMap keeps the entries in the order they were inserted,
 * so iterating a slot follows that order. Keyed lookups exist for config, feed, reward, splash and
 * tactics. The other slots are read as whole maps.
 */
package cn.quavatro.core.bean.core;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class MediaConfig implements Serializable {
    private static final long serialVersionUID = 8186278512560371719L;

    /**
     * 接口返回的状态
     */
    private boolean status;
    /**
     * 程序平台
     */
    private int platform;
    /**
     * 支持的联网策略
     */
    private HashMap<String, String> tactics;
    /**
     * 程序相关配置
     */
    private LinkedHashMap<String, HashMap<String, String>> config;

    /**
     * 启动页广告
     */
    private LinkedHashMap<String, HashMap<String, String>> splash;
    /**
     * banner广告
     */
    private LinkedHashMap<String, HashMap<String, String>> banner;
    /**
     * card广告
     */
    private LinkedHashMap<String, HashMap<String, String>> card;
    /**
     * 信息流广告
     */
    private LinkedHashMap<String, HashMap<String, String>> feed;
    /**
     * 激励视频广告
     */
    private LinkedHashMap<String, HashMap<String, String>> reward;
    /**
     * 全屏视频广告
     */
    private LinkedHashMap<String, HashMap<String, String>> video;
    /**
     * 全屏插屏广告
     */
    private LinkedHashMap<String, HashMap<String, String>> cover;

    /**
     * Every map stays null until it is set, so the whole-map getters can return null. The keyed
     * getters check for that null case before looking anything up.
     */
    public MediaConfig() {
    }

    public LinkedHashMap<String, HashMap<String, String>> getBanner() {
        return banner;
    }

    public LinkedHashMap<String, HashMap<String, String>> getCard() {
        return card;
    }

    /**
     * Returns null in three cases: config is unset, key is null, or the key is absent. For
     * example, getConfig("x") with no "x" entry gives null, not an empty map.
     */
    public HashMap<String, String> getConfig(String key) {
        return config == null || key == null ? null : config.get(key);
    }

    /**
     * Declared as HashMap while the field is a LinkedHashMap. The returned object is the same
     * ordered map, only under its superclass type.
     */
    public HashMap<String, HashMap<String, String>> getConfig() {
        return config;
    }

    public LinkedHashMap<String, HashMap<String, String>> getCover() {
        return cover;
    }

    public LinkedHashMap<String, HashMap<String, String>> getFeed() {
        return feed;
    }

    /**
     * Same null rules as getConfig(String), applied to the feed slot.
     */
    public HashMap<String, String> getFeed(String key) {
        return feed == null || key == null ? null : feed.get(key);
    }

    public int getPlatform() {
        return platform;
    }

    public LinkedHashMap<String, HashMap<String, String>> getReward() {
        return reward;
    }

    /**
     * Same null rules as getConfig(String), applied to the reward slot.
     */
    public HashMap<String, String> getReward(String key) {
        return reward == null || key == null ? null : reward.get(key);
    }

    public LinkedHashMap<String, HashMap<String, String>> getSplash() {
        return splash;
    }

    /**
     * Same null rules as getConfig(String), applied to the splash slot.
     */
    public HashMap<String, String> getSplash(String key) {
        return splash == null || key == null ? null : splash.get(key);
    }

    public HashMap<String, String> getTactics() {
        return tactics;
    }

    /**
     * Looks up a single string value rather than a map. It returns null when tactics is unset, the
     * key is null, or the key is missing.
     */
    public String getTactics(String key) {
        return tactics == null || key == null ? null : tactics.get(key);
    }

    public LinkedHashMap<String, HashMap<String, String>> getVideo() {
        return video;
    }

    public boolean isStatus() {
        return status;
    }

    public void setBanner(LinkedHashMap<String, HashMap<String, String>> banner) {
        this.banner = banner;
    }

    public void setCard(LinkedHashMap<String, HashMap<String, String>> card) {
        this.card = card;
    }

    /**
     * Takes a LinkedHashMap even though getConfig() returns the wider HashMap type, so the stored
     * object keeps its insertion order.
     */
    public void setConfig(LinkedHashMap<String, HashMap<String, String>> config) {
        this.config = config;
    }

    public void setCover(LinkedHashMap<String, HashMap<String, String>> cover) {
        this.cover = cover;
    }

    public void setFeed(LinkedHashMap<String, HashMap<String, String>> feed) {
        this.feed = feed;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public void setReward(LinkedHashMap<String, HashMap<String, String>> reward) {
        this.reward = reward;
    }

    public void setSplash(LinkedHashMap<String, HashMap<String, String>> splash) {
        this.splash = splash;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setTactics(HashMap<String, String> tactics) {
        this.tactics = tactics;
    }

    public void setVideo(LinkedHashMap<String, HashMap<String, String>> video) {
        this.video = video;
    }

    /**
     * Prints every map through its own toString, so nested parameter maps appear in full.
     */
    @Override
    public String toString() {
        return "MediaConfig{" +
                "status=" + status +
                ", platform=" + platform +
                ", tactics=" + tactics +
                ", config=" + config +
                ", splash=" + splash +
                ", banner=" + banner +
                ", card=" + card +
                ", feed=" + feed +
                ", reward=" + reward +
                ", video=" + video +
                ", cover=" + cover +
                '}';
    }
}
