package com.luojilab.component.basiclib.baserx;

/**
 * A failed request: the reply's code and message, or -1 with the cause's message.
 */
public class WrapperException extends Exception {
    private final int code;

    public WrapperException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
