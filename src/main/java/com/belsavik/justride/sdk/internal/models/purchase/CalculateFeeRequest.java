/*
 * Request body listing the line items whose fee is asked for. It is made only through its Factory
 * or from inside this package.
 */
package com.belsavik.justride.sdk.internal.models.purchase;

import com.belsavik.justride.sdk.internal.models.network.BrokerRequest;

import java.util.List;

/**
 * Asks the broker for the transaction fee of the selected products.
 */
public class CalculateFeeRequest extends BrokerRequest {

    /**
     * Package-private with no getter. Outside this package the value is read only through the
     * class's JSON form.
     */
    final List<LineItemSummary> lineItems;

    CalculateFeeRequest(final List<LineItemSummary> lineItems) {
        this.lineItems = lineItems;
    }

    /**
     * Lets code outside the package build a request, because the constructor is package-private.
     * The list is passed through unchanged.
     */
    public static class Factory {
        public CalculateFeeRequest create(final List<LineItemSummary> lineItems) {
            return new CalculateFeeRequest(lineItems);
        }
    }
}
