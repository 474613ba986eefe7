/*
 * Pairs a barcode with the error that stopped it, and reports failure by whether an error is set.
 */
package com.belsavik.justride.sdk.jobs.barcode;

import com.belsavik.justride.sdk.error.Error;
import com.belsavik.justride.sdk.models.ticket.Barcode;

/**
 * A barcode, or the error that kept it from being made.
 */
public class BarcodeGenerationResult {

    private final Barcode barcode;
    private final Error error;

    public BarcodeGenerationResult(final Barcode barcode, final Error error) {
        this.barcode = barcode;
        this.error = error;
    }

    /**
     * The error alone decides failure, so a result holding both a barcode and an error counts as
     * failed.
     */
    public boolean hasFailed() {
        return error != null;
    }

    public Barcode getBarcode() {
        return barcode;
    }

    public Error getError() {
        return error;
    }
}
