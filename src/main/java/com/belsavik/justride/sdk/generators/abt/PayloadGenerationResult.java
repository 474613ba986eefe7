package com.belsavik.justride.sdk.generators.abt;

import com.belsavik.justride.sdk.error.Error;

/**
 * An account barcode payload, or the error that kept it from being made.
 */
public class PayloadGenerationResult {

    private final String payload;
    private final Error error;

    public PayloadGenerationResult(final String payload, final Error error) {
        this.payload = payload;
        this.error = error;
    }

    public boolean hasFailed() {
        return error != null;
    }

    public String getPayload() {
        return payload;
    }

    public Error getError() {
        return error;
    }
}
