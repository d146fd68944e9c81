/*
 * Holds one picker choice as a key, a title and an explanation text; ContentConvertPickerItemCell
 * shows the title and the explanation, and the key is not displayed by that cell.
 */
package com.fenlazo.module.bean.picker;

import cn.quavatro.core.bean.BaseBean;

public class ContentConvertPickerBean extends BaseBean {
    private String key;
    private String title;
    private  String explain;
    public ContentConvertPickerBean() {
    }

    public String getExplain() {
        return explain;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() { 
        return title;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }

    public void setKey(String key) {
        this.key = key;
    }
 

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Fills all three fields at once, while the no-argument constructor leaves each of them null.
     */
    public ContentConvertPickerBean(String key, String title,String explain) {
        this.key = key;
        this.title = title;
        this.explain = explain;
    }
}
