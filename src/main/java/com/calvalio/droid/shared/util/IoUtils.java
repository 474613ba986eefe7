/*
 * Stream and request-body helpers: readAll gathers every byte of a stream before decoding it as
 * UTF-8, and buildQueryString joins URL-encoded key=value pairs with '&'.
 */
package com.calvalio.droid.shared.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Stream helpers.
 */
public final class IoUtils {
    private IoUtils() {
    }

    /**
     * Reads the stream to its end as UTF-8 text. The caller closes the stream.
     */
    public static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        // A -1 from read marks the end of the stream; any other count is the number of bytes just
        // filled.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        // Decoding once at the end keeps a multi-byte character that spans two reads whole.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * An application/x-www-form-urlencoded body: "a=1&b=x%2By", in the map's order.
     */
    public static String buildQueryString(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // An '&' goes only between pairs, so an empty map gives "".
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return query.toString();
    }
}
