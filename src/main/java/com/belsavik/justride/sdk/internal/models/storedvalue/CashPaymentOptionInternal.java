/*
 * Immutable holder for one cash top-up option: its type, biller id, UPC, URL and the lowest and
 * highest amounts allowed, each set once in the constructor and read through a getter.
 */
package com.belsavik.justride.sdk.internal.models.storedvalue;

import com.belsavik.justride.sdk.models.common.Money;

/**
 * A cash top-up method (pay at a retailer with a barcode), as the payment service sends it.
 */
public class CashPaymentOptionInternal {

    private final String type;
    private final String billerId;
    private final String upc;
    private final String url;
    /**
     * Nothing here checks that either limit is non-null or that the lower is not above the upper.
     */
    private final Money lowerLimit;
    private final Money upperLimit;

    /**
     * Takes the values as given, with no checks; the getters return the same Money objects the
     * caller passed in.
     */
    public CashPaymentOptionInternal(
            final String type,
            final String billerId,
            final String upc,
            final String url,
            final Money lowerLimit,
            final Money upperLimit) {
        this.type = type;
        this.billerId = billerId;
        this.upc = upc;
        this.url = url;
        this.lowerLimit = lowerLimit;
        this.upperLimit = upperLimit;
    }

    public String getType() {
        return type;
    }

    public String getBillerId() {
        return billerId;
    }

    public String getUpc() {
        return upc;
    }

    public String getUrl() {
        return url;
    }

    public Money getLowerLimit() {
        return lowerLimit;
    }

    public Money getUpperLimit() {
        return upperLimit;
    }
}
