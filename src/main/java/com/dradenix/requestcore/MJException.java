/*
 * Request failure carrying an integer code next to the usual message and cause; constructors
 * without a code leave it 0.
 */
package com.dradenix.requestcore;

/**
 * 请求出错抛出的异常信息
 */
public class MJException extends Exception {
    private int mCode;

    public MJException(int code) {
        this(code, "");
    }

    public MJException(String detailMessage) {
        super(detailMessage);
    }

    public MJException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public MJException(Throwable throwable) {
        super(throwable);
    }

    public MJException(int code,String desc) {
        super(desc);
        mCode = code;
    }

    public MJException(int code,Throwable throwable) {
        super(throwable);
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }

    @Override
    public String toString() {
        // Example: new MJException(1001) prints as "code:1001", two spaces, then Throwable's
        // default text.
        return "code:" + mCode + "  " + super.toString();
    }
}
