package com.belsavik.justride.sdk.jobs.config;

/**
 * Prefixes a name with the brand id, so SDK instances of different brands keep apart the keys and
 * files they store.
 */
public class PrependBrandFunction {

    private final String brandId;

    public PrependBrandFunction(final String brandId) {
        this.brandId = brandId;
    }

    public String apply(final String name) {
        return brandId + "_" + name;
    }
}
