package com.luojilab.component.basiclib.baserx;

/**
 * The form of every reply: code, msg, data and, for pages, the total count.
 */
public class BaseResponse<T> {
    /**
     * The one code a request succeeds with.
     */
    public static final int SUCCESS = 0;
    /**
     * Not signed in, or the token expired.
     */
    public static final int TOKEN_EXPIRED = 101;

    private int code;
    private String msg;
    private T data;
    private int total;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public int getTotal() {
        return total;
    }
}
