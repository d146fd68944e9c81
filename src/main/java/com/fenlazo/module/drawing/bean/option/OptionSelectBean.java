/*
 * Base for selectable option entries: a name, a param string, an int option value, a selected flag
 * and a typed tag, all read and written through accessors; subclasses add their own display data.
 */
package com.fenlazo.module.drawing.bean.option;

import java.io.Serializable;

public abstract class OptionSelectBean<T> implements Serializable {

    private String name;
    private String param;
    private T tag;
    private boolean select;
    /**
     * Holds an int whose meaning depends on the cell that shows it; ImageIconItemCell passes it to
     * setImageResource as a drawable id.
     */
    private int option;

    public String getName() {
        return name;
    }

    public int getOption() {
        return option;
    }

    public String getParam() {
        return param;
    }

    public T getTag() {
        return tag;
    }

    public boolean isSelect() {
        return select;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOption(int option) {
        this.option = option;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    /**
     * Returns this, as the raw type, so a tag can be set in the same expression as construction; a
     * tag of a non-serializable type makes serializing the bean fail.
     */
    public OptionSelectBean setTag(T tag) {
        this.tag = tag;
        return this;
    }

    public OptionSelectBean(String name, String param, int option, boolean select) {
        this.name = name;
        this.param = param;
        this.option = option;
        this.select = select;
    }

    public OptionSelectBean() {
    }
}
