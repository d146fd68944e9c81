package app.kit.ui.picker.resource.bean;

import java.io.Serializable;

/**
 * A resource picked in ResourcePickerActivity and handed back as the "data" extra. Type 1 is an
 * image uri, 2 and 3 a raw/svg shape, 4 a layer.
 */
public class PickedResource implements Serializable {
    private long id;
    private int type;
    private String uri;
    private String icon;
    private boolean vip;
    private boolean free;

    public PickedResource(long id, int type, String uri, String icon, boolean vip, boolean free) {
        this.id = id;
        this.type = type;
        this.uri = uri;
        this.icon = icon;
        this.vip = vip;
        this.free = free;
    }

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getUri() {
        return uri;
    }

    public String getIcon() {
        return icon;
    }

    public boolean isVip() {
        return vip;
    }

    public boolean isFree() {
        return free;
    }
}
