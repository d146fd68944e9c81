/*
 * Status holder for a list footer. It pairs one of four status codes with an optional message.
 */
package cn.quavatro.core.bean.common;

import androidx.annotation.IntDef;

import cn.quavatro.core.bean.BaseBean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class FooterBean  extends BaseBean{
    private static final long serialVersionUID = 1443649687550015589L;
    /**
     * 无错误
     */
    public static final int STATUS_SUCCESS = 0;
    /**
     * 正在加载
     */
    public static final int STATUS_LOADING = 1;
    /**
     * 没有数据
     */
    public static final int STATUS_NO_DATA = 2;
    /**
     * 加载错误
     */
    public static final int STATUS_ERROR = 3;

    /**
     * Starts at 0, which equals STATUS_SUCCESS, so a footer built with the no-arg constructor
     * reports success.
     */
    private int status = 0;
    private String msg;
    public FooterBean() {
    }

    public FooterBean(int status, String msg) {
        this.status = status;
        this.msg = msg;
    }

    /**
     * Source-only IntDef, so lint can flag values outside the four constants where the annotation
     * is applied. Nothing is checked at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({STATUS_SUCCESS, STATUS_LOADING, STATUS_NO_DATA, STATUS_ERROR})
    public @interface Status {

    }

    public String getMsg() {
        return msg;
    }

    public int getStatus() {
        return status;
    }

    public void set(int status,String msg){
        this.status = status;
        this.msg = msg;
    }
    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setStatus(@Status int status) {
        this.status = status;
    }

}
