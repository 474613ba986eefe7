package com.calvalio.droid.shared.util;

import android.net.Uri;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

/**
 * Builds URL query strings: keys and values are URL-encoded and joined with '&', in the map's
 * iteration order. A built query starts with '?' ("?action=x&a=1"), so it can be put after a
 * path as is; callers whose path already has a query turn the '?' into '&'.
 */
public final class QueryStringBuilder {
    private QueryStringBuilder() {
    }

    public static String build(Map<String, String> parameters) {
        return appendParameters("", parameters);
    }

    /**
     * Appends key=value to a query string: after '?' when the query is empty, after '&' otherwise.
     */
    public static String appendParameter(String query, String key, String value) {
        StringBuilder builder = new StringBuilder(query == null ? "" : query);
        builder.append(builder.length() > 0 ? '&' : '?');
        builder.append(encodePair(key, value));
        return builder.toString();
    }

    private static String encodePair(String key, String value) {
        return Uri.encode(key) + '=' + Uri.encode(value == null ? "" : value);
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

    /** Each key of the JSON object with its value's string form. */
    public static String appendParameters(String query, JSONObject parameters) {
        String result = query == null ? "" : query;
        if (parameters != null) {
            for (Iterator<String> keys = parameters.keys(); keys.hasNext(); ) {
                String key = keys.next();
                result = appendParameter(result, key, parameters.optString(key));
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
        return base + separator + encodePair(key, value) + fragment;
    }
}
