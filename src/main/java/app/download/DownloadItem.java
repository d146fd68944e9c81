/*
 * Serializable value object describing one download: a numeric type taken from the TYPE_
 * constants, a url, an optional description and directory, and an insert flag. Each overloaded
 * constructor sets only the values it takes and leaves the rest at their field defaults. Setters
 * can change any value afterwards.
 */
package app.download;

import java.io.Serializable;

public class DownloadItem implements Serializable {
    /**
     * Type codes stored in type. The numbering skips 4, and nothing in this class checks that a
     * given int matches one of these constants.
     */
    public static final int TYPE_APK = 1;
    public static final int TYPE_IMAGE = 2;
    public static final int TYPE_FILE = 3;
    public static final int TYPE_VIDEO = 5;
    /**
     * Defaults used when a constructor does not take the value: TYPE_FILE for type, null for the
     * three strings and true for insert.
     */
    private int type = TYPE_FILE;
    private String url = null;
    private String desc = null;
    private String dir = null;
    private boolean insert = true;

    public DownloadItem() {
    }

    public DownloadItem(int type, String url) {
        this.type = type;
        this.url = url;
    }

    public DownloadItem(int type, String url, String desc) {
        this.type = type;
        this.url = url;
        this.desc = desc;
    }

    public DownloadItem(int type, String url, String desc, String dir) {
        this.type = type;
        this.url = url;
        this.desc = desc;
        this.dir = dir;
    }

    public DownloadItem(int type, String url, boolean insert) {
        this.type = type;
        this.url = url;
        this.insert = insert;
    }

    public DownloadItem(int type, String url, String desc, boolean insert) {
        this.type = type;
        this.url = url;
        this.desc = desc;
        this.insert = insert;
    }

    public DownloadItem(int type, String url, String desc, String dir, boolean insert) {
        this.type = type;
        this.url = url;
        this.desc = desc;
        this.dir = dir;
        this.insert = insert;
    }

    public String getDesc() {
        return desc;
    }

    public String getDir() {
        return dir;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public boolean isInsert() {
        return insert;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public void setInsert(boolean insert) {
        this.insert = insert;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
