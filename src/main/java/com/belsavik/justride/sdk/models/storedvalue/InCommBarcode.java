package com.belsavik.justride.sdk.models.storedvalue;

import java.util.Date;

/**
 * A barcode a shop scans to take cash for a top-up, valid until its expiry date.
 */
public class InCommBarcode {

    private final String barcode;
    private final Date expirationDate;

    public InCommBarcode(final String barcode, final Date expirationDate) {
        this.barcode = barcode;
        this.expirationDate = expirationDate;
    }

    public String getBarcode() {
        return barcode;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }
}
