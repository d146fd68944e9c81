package app.picker.model;

import cn.quavatro.core.bean.BaseBean;

/**
 * One image or video of the device's MediaStore. Two items are equal when their ids are, so a
 * selection that came back through an Intent still matches the listed items.
 */
public abstract class MediaItem extends BaseBean {
    private String name;
    private String path;
    private String type;
    private String uri;
    private long size;
    private long modified;
    private int width;
    private int height;

    public MediaItem(long id, String name, String path, String type, String uri, long size, long modified,
                     int width, int height) {
        setId(id);
        this.name = name;
        this.path = path;
        this.type = type;
        this.uri = uri;
        this.size = size;
        this.modified = modified;
        this.width = width;
        this.height = height;
    }

    public String getPath() {
        return path;
    }

    /**
     * The mime type, e.g. "image/gif".
     */
    public String getType() {
        return type;
    }

    public String getUri() {
        return uri;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MediaItem && ((MediaItem) o).getId() == getId();
    }

    @Override
    public int hashCode() {
        return Long.hashCode(getId());
    }
}
