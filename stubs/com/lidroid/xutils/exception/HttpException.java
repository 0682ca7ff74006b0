// Small replacement for xUtils' HttpException: a failed HTTP request (code is the HTTP status, 0 for I/O errors).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    private final int code;

    public HttpException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public HttpException(Throwable cause) {
        super(cause);
        this.code = 0;
    }

    @Override
    public String toString() {
        return "HttpException(" + code + "): " + getMessage();
    }
}
