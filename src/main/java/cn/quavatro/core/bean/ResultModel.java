package cn.quavatro.core.bean;

import java.io.Serializable;

/**
 * Envelope of every server answer: code 0 is success, 1 means nothing to return and -3000 an
 * expired login (see app.data.ResultCode).
 */
public class ResultModel<T> implements Serializable {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
