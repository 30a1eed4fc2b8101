package com.lidroid.xutils.exception;

/** Stands in for xUtils 2's HttpException: a failed request, with the HTTP status when one came. */
public class HttpException extends Exception {
    public HttpException(Throwable cause) {
        super(cause);
    }

    /**
     * Here the status is only in the message; xUtils also keeps it in getExceptionCode.
     */
    public HttpException(int status, String reason) {
        super(status + " " + reason);
    }
}
