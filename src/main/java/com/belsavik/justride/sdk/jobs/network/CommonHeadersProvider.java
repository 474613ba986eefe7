package com.belsavik.justride.sdk.jobs.network;

import com.belsavik.justride.sdk.helpers.LocaleProvider;
import com.belsavik.justride.sdk.internal.models.config.SdkConfiguration;

import java.util.HashMap;
import java.util.Map;

/**
 * The headers every request to the back end carries. Each call gives a new mutable map, which
 * callers add their own headers to.
 */
public class CommonHeadersProvider {

    private final LocaleProvider localeProvider;
    private final SdkConfiguration sdkConfiguration;

    public CommonHeadersProvider(final LocaleProvider localeProvider, final SdkConfiguration sdkConfiguration) {
        this.localeProvider = localeProvider;
        this.sdkConfiguration = sdkConfiguration;
    }

    public Map<String, String> provide() {
        final Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        headers.put("Accept-Language", localeProvider.provide().toLanguageTag());
        headers.put("JR-BrandId", sdkConfiguration.getBrandId());
        return headers;
    }
}
