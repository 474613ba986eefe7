package com.belsavik.justride.sdk.helpers;

import java.nio.charset.StandardCharsets;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(final CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(final CharSequence s) {
        return !isEmpty(s);
    }

    /**
     * The string, or "" for null.
     */
    public static String getNonNullString(final String s) {
        return s == null ? "" : s;
    }

    /**
     * Text kept as bytes in the code, read as UTF-8.
     */
    public static String convertBytesToString(final byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
