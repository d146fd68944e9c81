/*
 * Bean carrying a single title for the no-more-data item. The no-arg constructor keeps the preset
 * title, and the other constructor replaces it.
 */
package cn.quavatro.core.bean.common;

import cn.quavatro.core.bean.BaseBean;

public class NoDataBean extends BaseBean {
    private static final long serialVersionUID = -5976824981202284302L;
    private String title = "别扯了，我也是有底线的";

    public NoDataBean() {
    }

    public NoDataBean(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
