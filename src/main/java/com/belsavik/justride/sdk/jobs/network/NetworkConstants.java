/*
 * Gathers request header names and fixed values shared by the network jobs. It defines JR-prefixed
 * custom headers for geolocation, reporting channel, device, platform and SDK details, plus a
 * traffic-source header. It also holds the standard Accept-Language, Content-Type and
 * Authorization names and two literal bodies.
 */
package com.belsavik.justride.sdk.jobs.network;

public class NetworkConstants {

    public static final String GEOLOCATION_LAT = "JR-Geolocation-Lat";
    public static final String GEOLOCATION_LON = "JR-Geolocation-Lon";
    public static final String GEOLOCATION_ACCURACY = "JR-Geolocation-Accuracy";
    public static final String GEOLOCATION_TIMESTAMP = "JR-Geolocation-Timestamp";

    public static final String REPORTING_CHANNEL = "JR-ReportingChannel";
    public static final String DEVICE_ID_HEADER = "JR-DeviceID";
    public static final String DEVICE_MODEL_HEADER = "JR-DeviceModel";
    public static final String PLATFORM_NAME_HEADER = "JR-PlatformName";
    public static final String SDK_VERSION_HEADER = "JR-SDKVersion";
    public static final String TRAFFIC_SOURCE = "X-JR-TrafficSource";

    public static final String ACCEPT_LANGUAGE_HEADER_NAME = "Accept-Language";
    public static final String CONTENT_TYPE_HEADER_NAME = "Content-Type";
    /**
     * Declares JSON encoded as UTF-8 for requests that send this content type.
     */
    public static final String CONTENT_TYPE_HEADER_VALUE =
            "application/json; charset=utf-8";

    public static final String AUTHORIZATION_HEADER_NAME = "Authorization";

    /**
     * Two different empty bodies exist: an empty string, and "{}" for an empty JSON object.
     */
    public static final String EMPTY_REQUEST_BODY = "";
    public static final String EMPTY_JSON_BODY = "{}";
}
