/*
 * Creates the brand data model converters, all bound to the JsonConverter passed in, for
 * ConvertersModule to register.
 */
package com.belsavik.justride.sdk.converters.brand_data;

import com.belsavik.justride.sdk.converters.BaseConverter;
import com.belsavik.justride.sdk.converters.JsonConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the converters for brand data models, all sharing one JsonConverter.
 */
public class BrandDataConvertersProvider {
    private final JsonConverter jsonConverter;

    public BrandDataConvertersProvider(JsonConverter jsonConverter) {
        this.jsonConverter = jsonConverter;
    }

    public List<BaseConverter<?>> provide() {
        final List<BaseConverter<?>> converters = new ArrayList<>();
        converters.add(new StationInternalConverter(jsonConverter));
        // Both converters share the same JsonConverter, so one of them can read nested models that
        // the other handles.
        converters.add(new StationsResponseConverter(jsonConverter));
        return converters;
    }
}
