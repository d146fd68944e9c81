package com.fenlazo.module.bean.drawing;

import cn.quavatro.core.bean.BaseBean;

/**
 * The header row of a picker list; param is the search hint.
 */
public class HeaderBean extends BaseBean {
    private String param;

    public HeaderBean() {
    }

    public HeaderBean(String param) {
        this.param = param;
    }

    public String getParam() {
        return param;
    }
}
