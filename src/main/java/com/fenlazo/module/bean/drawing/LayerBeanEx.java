package com.fenlazo.module.bean.drawing;

import cn.quavatro.core.bean.BaseBean;

import app.drawing.widget.layer.entity.base.LayerEntity;

public class LayerBeanEx extends BaseBean {

    private LayerEntity entity;


    public LayerBeanEx(LayerEntity entity){
        this.entity=entity;
    }

    public LayerEntity getEntity() {
        return entity;
    }

    public void setEntity(LayerEntity entity) {
        this.entity = entity;
    }

    /**
     * Always valid, even when entity is null.
     */
    @Override
    public boolean isValid() {
        return true;
    }
}
