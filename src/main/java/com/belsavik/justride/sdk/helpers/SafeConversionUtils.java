package com.belsavik.justride.sdk.helpers;

import java.util.Date;

/**
 * Null-safe conversions between the broker's epoch milliseconds and dates.
 */
public class SafeConversionUtils {

    public Date toDate(final Long timestamp) {
        return timestamp == null ? null : new Date(timestamp);
    }

    public Date toDateOrEpoch(final Long timestamp) {
        return new Date(timestamp == null ? 0L : timestamp);
    }
}
