/*
 * Wraps a Layer in a BaseBean subclass, with getter and setter for the wrapped entity.
 */
package com.fenlazo.module.bean.drawing;

import cn.quavatro.core.bean.BaseBean;

import app.layer.Layer;

public class LayerBeanEx extends BaseBean {

    private Layer entity;


    public LayerBeanEx(Layer entity){
        this.entity=entity;
    }

    public Layer getEntity() {
        return entity;
    }

    public void setEntity(Layer entity) {
        this.entity = entity;
    }

    /**
     * Always returns true, even when entity is null.
     */
    @Override
    public boolean isValid() {
        return true;
    }
}
