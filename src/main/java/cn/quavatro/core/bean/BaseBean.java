/*
 * Serializable base holding a numeric id that subclasses inherit, where an instance counts as
 * valid only when its id is greater than zero.
 */
package cn.quavatro.core.bean;

import java.io.Serializable;

public abstract class BaseBean implements Serializable {
    private long id;

    public long getId() {
        return id;
    }

    public boolean isValid(){
        return this.id>0;
    }
    public void setId(long id) {
        this.id = id;
    }
}
