/*
 * Broker response listing the products found for the selection keys of a lookup.
 */
package com.belsavik.justride.sdk.internal.models.purchase;

import com.belsavik.justride.sdk.internal.models.network.BrokerResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The products the selection keys offer.
 */
public class ProductLookupResponse extends BrokerResponse {

    private List<Product> products;

    public List<Product> getProducts() {
        // Returns a new empty list when the response had no products, so callers need no null
        // check; that list is not stored, so adding to it changes nothing here.
        return products == null ? new ArrayList<Product>() : products;
    }
}
