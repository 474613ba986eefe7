package com.belsavik.justride.sdk.internal.models.config;

/**
 * The settings of one SDK instance, read from the brand's configuration file: which brand and
 * environment it serves and the host of its back end.
 */
public class SdkConfiguration {

    private final String brandId;
    private final String brandName;
    private final String environment;
    private final String hostname;
    private final String countryCode;

    public SdkConfiguration(final String brandId,
                            final String brandName,
                            final String environment,
                            final String hostname,
                            final String countryCode) {
        this.brandId = brandId;
        this.brandName = brandName;
        this.environment = environment;
        this.hostname = hostname;
        this.countryCode = countryCode;
    }

    public String getBrandId() {
        return brandId;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getEnvironment() {
        return environment;
    }

    public String getHostname() {
        return hostname;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
