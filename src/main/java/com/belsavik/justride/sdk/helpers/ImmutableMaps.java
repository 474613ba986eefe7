package com.belsavik.justride.sdk.helpers;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Unmodifiable copies of maps, so model objects don't share the caller's map.
 */
public final class ImmutableMaps {

    private ImmutableMaps() {
    }

    public static <K, V> Map<K, V> copyOf(final Map<? extends K, ? extends V> map) {
        return Collections.unmodifiableMap(new HashMap<K, V>(map));
    }
}
