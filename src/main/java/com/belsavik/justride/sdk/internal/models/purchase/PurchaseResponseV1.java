package com.belsavik.justride.sdk.internal.models.purchase;

import java.util.List;

/**
 * Answer to a card purchase: the new tickets' ids, or the payment provider's error code (for
 * example "DECLINED" or "CVV_FAIL").
 */
public class PurchaseResponseV1 {

    private String error;
    private List<String> ticketIds;

    public String getError() {
        return error;
    }

    public List<String> getTicketIds() {
        return ticketIds;
    }
}
