/*
 * Response body that carries the fee of an order as a Price.
 */
package com.belsavik.justride.sdk.internal.models.purchase;

import com.belsavik.justride.sdk.internal.models.network.BrokerResponse;
import com.belsavik.justride.sdk.models.ticket.Price;

/**
 * The transaction fee of an order.
 */
public class CalculateFeeResponse extends BrokerResponse {

    /**
     * Has no setter or constructor. It is filled only by the JSON reading that the base class
     * describes.
     */
    private Price fee;

    public Price getFee() {
        return fee;
    }
}
