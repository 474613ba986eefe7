/*
 * Holds the selection keys sent to the broker in a product lookup; the nested factory is the
 * public way to build one, since the constructor is package-private.
 */
package com.belsavik.justride.sdk.internal.models.purchase;

import com.belsavik.justride.sdk.internal.models.network.BrokerRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the broker which products the selection keys (chosen fares, zones, journeys) offer.
 */
public class ProductLookupRequest extends BrokerRequest {

    final List<String> selectionKeys;

    ProductLookupRequest(final List<String> selectionKeys) {
        this.selectionKeys = selectionKeys;
    }

    public static class Factory {
        public ProductLookupRequest create(final List<String> selectionKeys) {
            // Copies the keys so later edits to the caller's list don't change the request, and
            // turns null into an empty list.
            return new ProductLookupRequest(selectionKeys == null ? new ArrayList<String>() : new ArrayList<>(selectionKeys));
        }
    }
}
