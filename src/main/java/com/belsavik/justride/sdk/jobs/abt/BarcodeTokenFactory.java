/*
 * Copies a BarcodeTokenInternal's token id and travel eligibility into a public BarcodeToken.
 */
package com.belsavik.justride.sdk.jobs.abt;

import com.belsavik.justride.sdk.internal.models.abt.BarcodeTokenInternal;
import com.belsavik.justride.sdk.models.abt.BarcodeToken;

/**
 * Converts a BarcodeTokenInternal object to a BarcodeToken.
 */
public class BarcodeTokenFactory {

    /**
     * Only these two fields cross to the public model.
     */
    BarcodeToken create(BarcodeTokenInternal barcodeToken) {
        return new BarcodeToken(
                barcodeToken.getTokenId(),
                barcodeToken.getTravelEligibility());
    }

}
