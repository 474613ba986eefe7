/*
 * Creates the authentication model converters, each bound to the JsonConverter given at
 * construction. ConvertersModule registers the list it returns.
 */
package com.belsavik.justride.sdk.converters.authentication;

import com.belsavik.justride.sdk.converters.BaseConverter;
import com.belsavik.justride.sdk.converters.JsonConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the converters for authentication models, all sharing one JsonConverter.
 */
public class AuthenticationConvertersProvider {
    private final JsonConverter jsonConverter;

    public AuthenticationConvertersProvider(JsonConverter jsonConverter) {
        this.jsonConverter = jsonConverter;
    }

    public List<BaseConverter<?>> provide() {
        final List<BaseConverter<?>> converters = new ArrayList<>();
        // Each call builds new converter instances. The returned list is mutable and belongs to
        // the caller.
        converters.add(new AuthenticationTokenConverter(jsonConverter));
        return converters;
    }
}
