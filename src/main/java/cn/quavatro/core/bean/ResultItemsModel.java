/*
 * Serializable holder for one result: a numeric code and message, a header list, a data list, a
 * hasData flag, a base string and an optional BaseBean extension. Each field is written and read
 * only through its own setter and getter, and no field is derived from another. So hasData is
 * never computed from data and must be set by whoever fills the model.
 */
package cn.quavatro.core.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ResultItemsModel implements Serializable {
    private static final long serialVersionUID = 2807393989476164545L;

    private String base;
    private int code;
    /**
     * Untyped list, so the element type is set only by whatever fills it. getData returns this
     * same list object, not a copy.
     */
    private ArrayList data;
    private BaseBean extend;
    private boolean hasData;
    /**
     * Untyped like data. getHeader hands back the stored list itself, so changes made through it
     * change this model.
     */
    private ArrayList header;
    private String msg;

    public String getBase() {
        return base;
    }

    public int getCode() {
        return code;
    }

    public List getData() {
        return data;
    }

    public BaseBean getExtend() {
        return extend;
    }

    public List getHeader() {
        return header;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isHasData() {
        return hasData;
    }

    public void setBase(String base) {
        this.base = base;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(ArrayList data) {
        this.data = data;
    }

    public void setExtend(BaseBean extend) {
        this.extend = extend;
    }

    public void setHasData(boolean hasData) {
        this.hasData = hasData;
    }

    public void setHeader(ArrayList header) {
        this.header = header;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "ResultItemsModel{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", header=" + header +
                ", data=" + data +
                ", hasData=" + hasData +
                ", base='" + base + '\'' +
                '}';
    }


}
