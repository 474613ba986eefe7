package com.belsavik.justride.sdk.internal.models.storedvalue;

/**
 * The barcode the cash network issued and when it expires (milliseconds since the epoch).
 */
public class InCommBarcodeResponse {

    private String barcode;
    private long expirationDate;

    public String getBarcode() {
        return barcode;
    }

    public long getExpirationDate() {
        return expirationDate;
    }
}
