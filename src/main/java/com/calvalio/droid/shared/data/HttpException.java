/*
 * Checked exception carrying an HTTP status code; BaseOnlineSource throws it with only the status,
 * leaving the message and cause null.
 */
package com.calvalio.droid.shared.data;

public class HttpException extends Exception {
    private int statusCode;

    public HttpException(int statusCode) {
        this(statusCode, null, null);
    }

    public int getStatusCode() {
        return this.statusCode;
    }

    public HttpException(int statusCode, String detailMessage) {
        this(statusCode, detailMessage, null);
    }

    public HttpException(int statusCode, String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
        this.statusCode = statusCode;
    }
}
