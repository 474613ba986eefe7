/*
 * Null-tolerant helpers: emptyIfNull lets callers iterate without a null check, and isNullOrEmpty
 * treats null like an empty collection.
 */
package com.belsavik.justride.sdk.helpers;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class CollectionUtils {

    private CollectionUtils() {
    }

    public static <T> List<T> emptyIfNull(final List<T> list) {
        return list == null ? Collections.<T>emptyList() : list;
    }

    public static boolean isNullOrEmpty(final Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
