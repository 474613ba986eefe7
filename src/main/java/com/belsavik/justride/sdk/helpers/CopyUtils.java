package com.belsavik.justride.sdk.helpers;

import java.util.Date;

/**
 * Copies of mutable values handed out by model getters.
 */
public final class CopyUtils {

    private CopyUtils() {
    }

    public static Date copyOf(final Date date) {
        return new Date(date.getTime());
    }

    public static Date nullableCopyOf(final Date date) {
        return date == null ? null : copyOf(date);
    }
}
