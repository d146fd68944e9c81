/*
 * Adds a list of Icon images to the inherited EdBaseMediaBean fields; the setter stores the list
 * it is given, not a copy.
 */
package cn.quavatro.core.component.media.ed.bean;

import cn.quavatro.core.bean.common.Icon;

import java.util.ArrayList;

/**
 * INFO: 原生广告
 */

public class NativeMediaBean extends EdBaseMediaBean{

    private ArrayList<Icon> images;

    public ArrayList<Icon> getImages() {
        return images;
    }

    public void setImages(ArrayList<Icon> images) {
        this.images = images;
    }
}
