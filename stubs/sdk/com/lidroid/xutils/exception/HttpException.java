/*
 * Stand-in for xUtils 2's HttpException, written for this project: a failed call.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    public HttpException(Throwable cause) {
        super(cause.toString(), cause);
    }

    public HttpException(int exceptionCode, String msg) {
        super(msg);
    }
}
