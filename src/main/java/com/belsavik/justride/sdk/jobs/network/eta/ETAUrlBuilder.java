/*
 * Fluent builder for ETA rider URLs: each setter stores one part and returns the same instance for
 * chaining. build() joins them after the https scheme as host, the fixed rider segment, brand,
 * identifier type, identifier and path, with an optional query string.
 */
package com.belsavik.justride.sdk.jobs.network.eta;

public class ETAUrlBuilder {
    private String hostname;
    private String identifier;
    private String identifierType;
    private String brandId;
    private String path;
    private String queryParameters;

    public ETAUrlBuilder() { }

    /**
     * Checks five required fields in order and throws RuntimeException naming the first null one;
     * queryParameters is optional. Parts are appended as given, without escaping.
     */
    public String build() {
        if (hostname == null) {
            throw new RuntimeException("hostname cannot be null");
        }

        if (brandId == null) {
            throw new RuntimeException("brandId cannot be null");
        }

        if (identifier == null) {
            throw new RuntimeException("identifier cannot be null");
        }

        if (identifierType == null) {
            throw new RuntimeException("identifier type cannot be null");
        }

        if (path == null) {
            throw new RuntimeException("path cannot be null");
        }

        StringBuilder builder = new StringBuilder();

        builder.append("https://");
        builder.append(this.hostname);
        builder.append("/edge/eta/v1/rider/");
        builder.append(this.brandId);
        builder.append("/");
        builder.append(this.identifierType);
        builder.append("/");
        builder.append(this.identifier);

        // Path "status" and "/status" both end the URL in "/<identifier>/status"; an empty path
        // leaves a trailing slash.
        if (!path.startsWith("/")) {
            builder.append("/");
        }

        builder.append(this.path);

        // Null skips the query entirely; "a=1" and "?a=1" both give "?a=1", and an empty string
        // leaves a bare "?".
        if (this.queryParameters != null) {
            if (!queryParameters.startsWith("?")) {
                builder.append("?");
            }
            builder.append(this.queryParameters);
        }

        return builder.toString();
    }

    public ETAUrlBuilder setBrandId(String brandId) {
        this.brandId = brandId;
        return this;
    }

    public ETAUrlBuilder setHostname(String hostname) {
        this.hostname = hostname;
        return this;
    }

    public ETAUrlBuilder setIdentifier(String identifier) {
        this.identifier = identifier;
        return this;
    }

    public ETAUrlBuilder setIdentifierType(String identifierType) {
        this.identifierType = identifierType;
        return this;
    }

    public ETAUrlBuilder setPath(String path) {
        this.path = path;
        return this;
    }

    public ETAUrlBuilder setQueryParameters(String queryParameters) {
        this.queryParameters = queryParameters;
        return this;
    }
}
