package com.belsavik.justride.sdk.helpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Unmodifiable copies of lists, so model objects don't share the caller's list.
 */
public final class ImmutableLists {

    private ImmutableLists() {
    }

    public static <T> List<T> copyOf(final List<? extends T> list) {
        return Collections.unmodifiableList(new ArrayList<T>(list));
    }

    public static <T> List<T> nullableCopyOf(final List<? extends T> list) {
        return list == null ? null : copyOf(list);
    }
}
