/*
 * Holds four standard HTTP status codes as named integer constants.
 */
package com.belsavik.justride.sdk.jobs.network;

public class HttpStatusCodes {

    public static final int OK = 200;
    public static final int BAD_REQUEST = 400;
    public static final int NO_CONTENT = 204;
    public static final int NOT_MODIFIED = 304;
}
