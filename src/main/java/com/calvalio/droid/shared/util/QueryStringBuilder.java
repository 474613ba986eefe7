package com.calvalio.droid.shared.util;

import android.net.Uri;

import java.util.Map;

/**
 * Builds URL query strings: keys and values are URL-encoded and joined with '&', in the map's
 * iteration order.
 */
public final class QueryStringBuilder {
    private QueryStringBuilder() {
    }

    public static String build(Map<String, String> parameters) {
        return appendParameters("", parameters);
    }

    /**
     * Appends key=value to a query string; an empty query gets no leading '&'.
     */
    public static String appendParameter(String query, String key, String value) {
        StringBuilder builder = new StringBuilder(query == null ? "" : query);
        if (builder.length() > 0) {
            builder.append('&');
        }
        builder.append(Uri.encode(key)).append('=').append(Uri.encode(value == null ? "" : value));
        return builder.toString();
    }

    public static String appendParameters(String query, Map<String, String> parameters) {
        String result = query == null ? "" : query;
        if (parameters != null) {
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                result = appendParameter(result, entry.getKey(), entry.getValue());
            }
        }
        return result;
    }

    /**
     * Adds one parameter to a full URL, after '?' when it has no query yet and after '&' when it
     * has one.
     */
    public static String addParameter(String url, String key, String value) {
        if (url == null) {
            return null;
        }
        int fragmentStart = url.indexOf('#');
        String fragment = fragmentStart >= 0 ? url.substring(fragmentStart) : "";
        String base = fragmentStart >= 0 ? url.substring(0, fragmentStart) : url;
        String separator = base.indexOf('?') < 0 ? "?" : (base.endsWith("?") || base.endsWith("&") ? "" : "&");
        return base + separator + appendParameter("", key, value) + fragment;
    }
}
